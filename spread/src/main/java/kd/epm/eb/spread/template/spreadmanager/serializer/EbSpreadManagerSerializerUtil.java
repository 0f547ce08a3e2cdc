package kd.epm.eb.spread.template.spreadmanager.serializer;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.module.SimpleModule;

import kd.epm.eb.spread.template.spreadmanager.EbSpreadManager;
import kd.epm.eb.spread.template.spreadmanager.IEbSpreadManager;

/**
 * Writes a spread manager as JSON with EbSpreadManagerSerializer.
 */
public class EbSpreadManagerSerializerUtil {

    /**
     * The serializer keeps the generator it writes to, so each call takes its own.
     */
    public static String toJson(IEbSpreadManager spreadManager) {
        // The serializer applies only to EbSpreadManager. Other IEbSpreadManager types fall back
        // to Jackson's default serialization.
        ObjectMapper mapper = new ObjectMapper()
                .registerModule(new SimpleModule().addSerializer(EbSpreadManager.class, new EbSpreadManagerSerializer()));
        try {
            return mapper.writeValueAsString(spreadManager);
        } catch (JsonProcessingException e) {
            // JsonProcessingException is checked; it is rethrown unchecked with the cause kept.
            throw new IllegalStateException(e);
        }
    }
}
