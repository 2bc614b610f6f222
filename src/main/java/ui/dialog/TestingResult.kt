/*
 * Immutable pair of a test result's content and suggestion texts.
 */
package ui.dialog

data class TestingResult(val content: String, val suggestion: String)
