/*
 * Subclasses TLRPC.TL_premiumSubscriptionOption, adding no members; only this module can construct
 * it.
 */
package org.sylelin.tgnet

@Suppress("PropertyName")
class TLRPCTLHelpPremiumPromoCompanionTLdeserializeClosure internal constructor() : TLRPC.TL_premiumSubscriptionOption()
