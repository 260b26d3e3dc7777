/*
 * Memberless marker type accepted by two StoryViewerHandle.open overloads.
 */
package org.sylelin.modules.stories

interface StoriesListHandle
