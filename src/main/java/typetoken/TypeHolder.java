package typetoken;

import com.google.gson.internal.$Gson$Preconditions;
import com.google.gson.internal.$Gson$Types;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Represents a generic type {@code T}.
 *
 * @param <T> the type represented by this reference
 */
public class TypeHolder<T> {
    final Type type;
    final Class<? super T> rawType;
    final int hash;

    protected TypeHolder() {
        // Only works when called from an anonymous or concrete subclass that fixes T, e.g. new
        // TypeHolder<List<String>>() {}; the type argument is read from that subclass.
        this.type = extractTypeArgument(getClass());
        this.rawType = (Class<? super T>) $Gson$Types.getRawType(type);
        // The hash is computed once from the canonical type, which is final, so hashCode stays
        // stable.
        this.hash = type.hashCode();
    }

    TypeHolder(Type type) {
        // The type is canonicalized so that equal types from different sources compare and hash
        // alike; a null type is rejected here.
        this.type = $Gson$Types.canonicalize($Gson$Preconditions.checkNotNull(type));
        this.rawType = (Class<? super T>) $Gson$Types.getRawType(this.type);
        this.hash = this.type.hashCode();
    }

    public static <T> TypeHolder<T> of(Class<T> type) {
        return new TypeHolder<>(type);
    }

    public static TypeHolder<?> ofType(Type type) {
        return new TypeHolder<>(type);
    }

    // Reads the type argument from the anonymous subclass's generic superclass.
    static Type extractTypeArgument(Class<?> clazz) {
        Type superClass = clazz.getGenericSuperclass();
        if (superClass instanceof Class) {
            // Thrown when the subclass is raw, such as new TypeHolder() {}, since no type argument
            // survives to be read.
            throw new RuntimeException("Missing type parameter.");
        }
        ParameterizedType parameterized = (ParameterizedType) superClass;
        // Only the first type argument is taken; TypeHolder has exactly one type parameter.
        return $Gson$Types.canonicalize(parameterized.getActualTypeArguments()[0]);
    }

    /**
     * Gets the raw type of this TypeHolder.
     *
     * @return The raw type of this TypeHolder
     */
    public final Class<? super T> getRawType() {
        return rawType;
    }

    /**
     * Gets the type represented by this TypeHolder.
     *
     * @return TypeHolder's internal type representation
     */
    public final Type getType() {
        return type;
    }

    @Override
    public final boolean equals(Object o) {
        return o instanceof TypeHolder && $Gson$Types.equals(type, ((TypeHolder<?>) o).type);
    }

    @Override
    public final int hashCode() {
        return hash;
    }

    @Override
    public final String toString() {
        return $Gson$Types.typeToString(type);
    }
}
