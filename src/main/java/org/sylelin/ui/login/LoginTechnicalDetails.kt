package org.sylelin.ui.login

import android.content.Context
import android.net.ConnectivityManager
import android.os.Build
import android.telephony.SubscriptionInfo
import android.telephony.SubscriptionManager
import android.telephony.TelephonyManager
import android.text.TextUtils
import java.util.Locale
import org.sylelin.messenger.AndroidUtilities
import org.sylelin.messenger.ApplicationLoader
import org.sylelin.messenger.BuildVars
import org.sylelin.messenger.FileLog

object LoginTechnicalDetails {
    fun append(builder: StringBuilder, context: Context, phone: String) {
        builder.append("Technical Details (PLEASE DO NOT EDIT OR REMOVE)\n")
        builder.append("Device: ").append(Build.MANUFACTURER).append(" ").append(Build.MODEL).append("\n")
        builder.append("OS version: SDK ").append(Build.VERSION.SDK_INT).append("\n")
        builder.append("Locale: ").append(Locale.getDefault()).append("\n")
        builder.append("\n")
        builder.append("Target Phone: +").append(phone).append("\n")
        builder.append("\n")

        try {
            if (Build.VERSION.SDK_INT >= 22) {
                val subscriptionManager = SubscriptionManager.from(context)
                var subscriptions: MutableList<SubscriptionInfo>? = null
                if (Build.VERSION.SDK_INT >= 30) {
                    subscriptions = subscriptionManager.completeActiveSubscriptionInfoList
                }
                if ((subscriptions == null || subscriptions.isEmpty()) && Build.VERSION.SDK_INT >= 28) {
                    subscriptions = subscriptionManager.accessibleSubscriptionInfoList
                }
                if (subscriptions == null || subscriptions.isEmpty()) {
                    subscriptions = subscriptionManager.activeSubscriptionInfoList
                }
                subscriptions?.forEach { info ->
                    if (info != null && !TextUtils.isEmpty(info.number)) {
                        val prefix = "SIM${info.simSlotIndex}"
                        builder.append(prefix).append(".Phone: ").append(info.number).append("\n")
                        builder.append(prefix).append(".MCC: ").append(info.mcc).append("\n")
                        builder.append(prefix).append(".MNC: ").append(info.mnc).append("\n")
                        builder.append(prefix).append(".Carrier: ").append(info.carrierName?.takeIf { !TextUtils.isEmpty(it) } ?: "unknown").append("\n\n")
                    }
                }
            } else {
                val telephonyManager = ApplicationLoader.applicationContext.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
                val phoneNumber = telephonyManager.line1Number
                if (!TextUtils.isEmpty(phoneNumber)) {
                    builder.append("SIM0.Phone: ").append(phoneNumber).append("\n")
                    builder.append("SIM0.MCC: unknown\n")
                    builder.append("SIM0.MNC: unknown\n")
                    builder.append("SIM0.Carrier: unknown\n\n")
                }
            }
        } catch (e: Exception) {
            FileLog.e(e)
        }

        try {
            if (Build.VERSION.SDK_INT >= 29) {
                val telephonyManager = context.getSystemService(TelephonyManager::class.java)
                context.getSystemService(ConnectivityManager::class.java)
                val strength = telephonyManager?.signalStrength
                if (strength != null) {
                    builder.append("Signal: ").append(strength.level).append("/4\n")
                } else {
                    builder.append("Signal: unknown\n")
                }
            } else {
                builder.append("Signal: unknown\n")
            }
        } catch (e: Exception) {
            FileLog.e(e)
        }

        builder.append("Wi-Fi: ").append(AndroidUtilities.isWifiEnabled(context)).append("\n")
        builder.append("Airplane Mode: ").append(AndroidUtilities.isInAirplaneMode(context)).append("\n")
        builder.append("\n")
        builder.append("App: ").append(BuildVars.APP_ID).append("\n")
    }
}
