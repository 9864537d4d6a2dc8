// Stand-in for Hub's data URIs (com.intellij.hub.core.data.uri): content inlined as "data:<mime>;base64,<content>".
package com.intellij.hub.core.data.uri

import java.util.Base64

class DataURI(val mimeType: String, val content: ByteArray) {
    constructor(mimeType: String, content: String) : this(mimeType, content.toByteArray())

    val dataURI: String get() = "data:$mimeType;base64," + Base64.getEncoder().encodeToString(content)

    override fun toString() = dataURI
}
