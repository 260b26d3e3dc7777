/*
 * Processing modes that VideoAlgBridge selects from the algMode setting.
 */
package org.sylelin.videoalg

enum class ProcessingMode { BYPASS, SPATIAL, TEMPORAL }
