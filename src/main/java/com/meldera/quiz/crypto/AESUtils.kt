package com.meldera.quiz.crypto

import android.util.Base64
import java.security.MessageDigest
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

/**
 * The question bank's text fields are Base64 of AES (ECB, PKCS5 padding) under a 128-bit key: the
 * first 16 bytes of the SHA-256 of the key string.
 */
object AESUtils {

    /** A missing or empty field decrypts to "". */
    fun decrypt(text: String?, key: String): String {
        if (text.isNullOrEmpty()) return ""
        val keyBytes = MessageDigest.getInstance("SHA-256").digest(key.toByteArray(Charsets.UTF_8)).copyOf(16)
        val cipher = Cipher.getInstance("AES/ECB/PKCS5Padding")
        cipher.init(Cipher.DECRYPT_MODE, SecretKeySpec(keyBytes, "AES"))
        return String(cipher.doFinal(Base64.decode(text, Base64.DEFAULT)), Charsets.UTF_8)
    }
}
