/*
 * Action chosen per request by decideRequest; the fallback always chooses PASS.
 */
package org.sylelin.modules.privacy

enum class PrivacyAction { PASS, DROP, FAKE }
