/*
 * Serializes model tag elements with Jackson by picking an XML or a JSON writer based on the
 * generator type. Subclasses supply the two optional writers, and whenever the matching one is
 * null, output falls back to the shared ModelSerializerDefault instance.
 */
package nebula.core.model;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;
import com.fasterxml.jackson.dataformat.xml.ser.ToXmlGenerator;

import java.io.IOException;

import nebula.util.WrapperUtil;

public abstract class ModelSerializerBase<M extends ModelTagElement>
        extends StdSerializer<M> {

    /**
     * Serializer construction, which needs to specify type
     * of Objects serializer can handle. Can be left unspecified
     * by using null.
     */
    public ModelSerializerBase() {
        this(null);
    }

    protected ModelSerializerBase(Class<M> t) {
        super(t);
    }

    @Override
    public void serialize(M value, JsonGenerator jsonGenerator, SerializerProvider serializerProvider) throws IOException {
        // ToXmlGenerator is what Jackson's XML data format uses, so any other generator, such as a
        // plain JSON one, takes the JSON branch below.
        if (jsonGenerator instanceof ToXmlGenerator) {
            var xmlSerializer = getXMLSerializer();
            if (xmlSerializer != null) {
                xmlSerializer.consume(value, jsonGenerator, serializerProvider);
            } else
                ModelSerializerDefault.getInstance().serialize(value, jsonGenerator, serializerProvider);
        } else {
            var jsonSerializer = getJsonSerializer();
            if (jsonSerializer != null)
                jsonSerializer.consume(value, jsonGenerator, serializerProvider);
            else
                ModelSerializerDefault.getInstance().serialize(value, jsonGenerator, serializerProvider);
        }
    }

    /**
     * Returning null sends JSON output to the default serializer.
     */
    public abstract WrapperUtil.ThrowableTriConsumer<M, JsonGenerator, SerializerProvider, IOException> getJsonSerializer();

    /**
     * Returning null sends XML output to the default serializer.
     */
    public abstract WrapperUtil.ThrowableTriConsumer<M, JsonGenerator, SerializerProvider, IOException> getXMLSerializer();
}
