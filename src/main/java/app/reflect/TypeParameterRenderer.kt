package app.reflect

import hb.n_2
import hb.p_2

class TypeParameterRenderer : n_2 {
    companion object {
        fun render(typeParam: n_2): String {
            val sb: StringBuilder = StringBuilder()

            // Any other variance gets no prefix, e.g. "T" rather than "in T".
            when (typeParam.q()) {
                p_2.IN -> sb.append("in ")
                p_2.OUT -> sb.append("out ")
                else -> {}
            }

            sb.append(typeParam.name)

            return sb.toString()
        }
    }
}
