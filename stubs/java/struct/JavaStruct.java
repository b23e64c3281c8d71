// Stand-in for the javastruct library (package struct), which no registry serves.
package struct;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Packs and unpacks the public @StructField fields of a @StructClass object, in field order, with
 * no padding: byte, short, int and float in the given byte order, byte[] as its current length.
 */
public class JavaStruct {

    public static StructPacker getPacker(OutputStream out, ByteOrder order) {
        return new StructPacker(out, order);
    }

    public static StructUnpacker getUnpacker(InputStream in, ByteOrder order) {
        return new StructUnpacker(in, order);
    }

    static List<Field> fields(Object o) throws StructException {
        if (!o.getClass().isAnnotationPresent(StructClass.class)) {
            throw new StructException(o.getClass().getName() + " is not a @StructClass");
        }
        List<Field> fields = new ArrayList<Field>();
        for (Field f : o.getClass().getFields()) {
            if (f.isAnnotationPresent(StructField.class)) {
                fields.add(f);
            }
        }
        fields.sort(Comparator.comparingInt(f -> f.getAnnotation(StructField.class).order()));
        return fields;
    }

    /** Wire size of a primitive field. */
    static int sizeOf(Field f) throws StructException {
        Class<?> t = f.getType();
        if (t == byte.class) return 1;
        if (t == short.class) return 2;
        if (t == int.class || t == float.class) return 4;
        throw new StructException("unsupported type " + t + " of field " + f.getName());
    }
}
