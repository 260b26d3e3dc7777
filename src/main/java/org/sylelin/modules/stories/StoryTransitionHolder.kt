package org.sylelin.modules.stories

/** Holds what a story transition needs between the viewer and a [StoryPlaceProvider] (filled by the stories module). */
class StoryTransitionHolder
