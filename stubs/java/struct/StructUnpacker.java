// Stand-in for the javastruct library (package struct), which no registry serves.
package struct;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class StructUnpacker {
    private final DataInputStream in;
    private final ByteOrder order;

    StructUnpacker(InputStream in, ByteOrder order) {
        this.in = new DataInputStream(in);
        this.order = order;
    }

    /** Fills the struct's fields from the stream; too few bytes throw a StructException. */
    public void readObject(Object o) throws StructException {
        try {
            for (Field f : JavaStruct.fields(o)) {
                if (f.getType() == byte[].class) {
                    in.readFully((byte[]) f.get(o));
                    continue;
                }
                // Only byte, short, int, float and byte[] fields are read here; any other type
                // throws, whereas javastruct also reads long, double, char and boolean fields.
                byte[] raw = new byte[JavaStruct.sizeOf(f)];
                in.readFully(raw);
                ByteBuffer b = ByteBuffer.wrap(raw).order(order);
                Class<?> t = f.getType();
                if (t == byte.class) f.setByte(o, b.get());
                else if (t == short.class) f.setShort(o, b.getShort());
                else if (t == int.class) f.setInt(o, b.getInt());
                else f.setFloat(o, b.getFloat());
            }
        } catch (IOException | IllegalAccessException e) {
            throw new StructException(e);
        }
    }
}
