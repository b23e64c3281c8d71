// Stand-in for the javastruct library (package struct), which no registry serves.
package struct;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class StructPacker {
    private final OutputStream out;
    private final ByteOrder order;

    StructPacker(OutputStream out, ByteOrder order) {
        this.out = out;
        this.order = order;
    }

    /** Writes the struct's bytes to the stream and returns them. */
    public byte[] pack(Object o) throws StructException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            for (Field f : JavaStruct.fields(o)) {
                if (f.getType() == byte[].class) {
                    bytes.write((byte[]) f.get(o));
                    continue;
                }
                // Only byte, short, int, float and byte[] fields are packed here; any other type
                // throws, whereas javastruct also packs long, double, char and boolean fields.
                ByteBuffer b = ByteBuffer.allocate(JavaStruct.sizeOf(f)).order(order);
                Class<?> t = f.getType();
                if (t == byte.class) b.put(f.getByte(o));
                else if (t == short.class) b.putShort(f.getShort(o));
                else if (t == int.class) b.putInt(f.getInt(o));
                else b.putFloat(f.getFloat(o));
                bytes.write(b.array());
            }
            byte[] packed = bytes.toByteArray();
            out.write(packed);
            return packed;
        } catch (IOException | IllegalAccessException e) {
            throw new StructException(e);
        }
    }
}
