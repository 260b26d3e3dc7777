package org.sylelin.ui.dialogs

import android.os.Bundle

import org.sylelin.ui.TopicsFragment

/** Topics screen opened from a dialog list click. */
class DialogsClickSectionOnItemClickTopicsFragmentClosure internal constructor(args: Bundle?) : TopicsFragment(args)
