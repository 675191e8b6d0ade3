package com.obtazo.aigc

import com.google.firebase.analytics.FirebaseAnalytics

/**
 * Process-wide analytics instance, set in MainActivity.onCreate. Reading it earlier throws.
 */
internal lateinit var firebaseAnalytics: FirebaseAnalytics
