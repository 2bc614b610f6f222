package app.reflect

import hb.m_2
import java.lang.reflect.Type

public interface JavaTypeHolder : m_2 {
    /**
     * Nullable, so callers must handle an absent Java type.
     */
    val javaType: Type?
}
