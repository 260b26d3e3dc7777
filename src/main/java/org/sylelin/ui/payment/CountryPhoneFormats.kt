package org.sylelin.ui.payment

/** Phone number formats of the countries the payment form's phone field knows. */
class CountryPhoneFormats
