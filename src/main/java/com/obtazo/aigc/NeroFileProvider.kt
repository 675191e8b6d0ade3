/*
 * An empty FileProvider subclass that gives the app a provider class of its own.
 */
package com.obtazo.aigc

import androidx.core.content.FileProvider

class NeroFileProvider : FileProvider()
