package ru.jalnotro.sdk.presentation.entity

import android.content.Context
import java.io.Serializable

/**
 * Интерфейс для различных источников текста.
 */
internal interface StringProvider : Serializable {

    /**
     * Возвращает строку.
     *
     * @param context контекст приложения.
     * @return обработанная строка.
     */
    fun getString(context: Context): String

    /**
     * Строковый ресурс.
     *
     * @property resId идентификатор строкового ресурса.
     */
    data class Res(val resId: Int) : StringProvider {
        /**
         * Resolved when shown, through the given context, so the text follows that context's
         * locale.
         */
        override fun getString(context: Context) =
                context.getString(resId)
    }

    /**
     * Строка.
     *
     * @property string непосредственно сама строка.
     */
    data class Str(val string: String) : StringProvider {
        /**
         * Returns the stored text unchanged and ignores the context.
         */
        override fun getString(context: Context) = string
    }

    companion object {
        private const val serialVersionUID: Long = -1
    }
}
