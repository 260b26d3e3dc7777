package org.sylelin.ui.Components

import org.sylelin.tgnet.tl.TL_iv

/** Kinds of article blocks. */
object ArticleTextUtils {
    /** True for the title, subtitle, header, subheader and heading 1-6 blocks. */
    @JvmStatic
    fun isHeadingBlock(block: TL_iv.PageBlock?): Boolean =
        block is TL_iv.pageBlockTitle || block is TL_iv.pageBlockSubtitle ||
            block is TL_iv.pageBlockHeader || block is TL_iv.pageBlockSubheader ||
            block is TL_iv.pageBlockHeading1 || block is TL_iv.pageBlockHeading2 ||
            block is TL_iv.pageBlockHeading3 || block is TL_iv.pageBlockHeading4 ||
            block is TL_iv.pageBlockHeading5 || block is TL_iv.pageBlockHeading6
}
