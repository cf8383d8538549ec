/*
 * Reads an Android system property by running the getprop command and returns its first output
 * line, or null on any failure.
 */
package ru.jalnotro.sdk.utlis

import java.io.BufferedReader
import java.io.InputStreamReader

fun getSystemProperty(propName: String): String? = runCatching {
    Runtime.getRuntime().exec("getprop $propName").let { process ->
        try {
            BufferedReader(InputStreamReader(process.inputStream), 1024).use {
                it.readLine()
            }
        } finally {
            process.destroy()
        }
    }
}.getOrNull()
