/*
 * Turns an EbSpreadManager into one JSON object. The object holds the metric row and column
 * indexes when present, the member display type, the dimension views, the manager itself as a
 * byte-serialized string under "sm", and the workbook's sheets under "book". Before writing, it
 * passes the generator, the provider and the manager's new-serial flag to one shared
 * ESheetSerializer. The workbook is detached from the manager during byte serialization so its
 * sheets appear only once, in JSON form.
 */
package kd.epm.eb.spread.template.spreadmanager.serializer;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;

import java.io.IOException;
import java.util.Map;

import kd.epm.eb.common.utils.ObjectSerialUtil;
import kd.epm.eb.spread.template.spreadmanager.EbSpreadManager;
import kd.epm.eb.spread.template.spreadmanager.IEbSpreadManager;
import kd.epm.eb.spread.template.spreadmanager.book.IEBook;

public class EbSpreadManagerSerializer extends JsonSerializer<EbSpreadManager> {

	private JsonGenerator jsonGenerator;

	/**
	 * One sheet serializer is reused across calls and reconfigured at the start of each serialize
	 * call.
	 */
	private ESheetSerializer eSheetSerializer = new ESheetSerializer();

	@Override
	public void serialize(EbSpreadManager ebSpreadManager, JsonGenerator jsonGenerator, SerializerProvider serializerProvider) throws IOException, JsonProcessingException {
		this.jsonGenerator = jsonGenerator;
		eSheetSerializer.setJsonGenerator(jsonGenerator);
		eSheetSerializer.setSerializerProvider(serializerProvider);
		eSheetSerializer.setNewSerial(ebSpreadManager.isNewSerial());
		jsonGenerator.writeStartObject();

		Integer metricColIndex = ebSpreadManager.getMetricColIndex();
		if (null != metricColIndex)
			jsonGenerator.writeNumberField(EBserialConstant.METRICCOLINDEX, metricColIndex);
		Integer metricRowIndex = ebSpreadManager.getMetricRowIndex();
		if (null != metricRowIndex)
			jsonGenerator.writeNumberField(EBserialConstant.METRICROWINDEX, metricRowIndex);
		jsonGenerator.writeNumberField(EBserialConstant.MEMBERDISPLAYTYPE, ebSpreadManager.getDimMemDefaultDisplayType());
		writeDimensionViews(ebSpreadManager.getDimemsionViews());
		writeSpreadManager(ebSpreadManager);
		writeBook(ebSpreadManager.getEbook());
		jsonGenerator.writeEndObject();
	}

	private void writeBook(IEBook ebook) throws IOException {
		jsonGenerator.writeArrayFieldStart(EBserialConstant.BOOK);

		int j = ebook.getSheetCount();
		// Writes one object per counted sheet, each filled from getSheet(0).
		for (int i = 0; i < j; i++) {
			jsonGenerator.writeStartObject();
			eSheetSerializer.serialize(ebook.getSheet(0));// 目前只支持单sheet;
			jsonGenerator.writeEndObject();
		}
		jsonGenerator.writeEndArray();
	}

	private void writeDimensionViews(Map<String, Long> dimensionViews) throws IOException {
		if (dimensionViews == null || dimensionViews.isEmpty())
			return;

		jsonGenerator.writeObjectFieldStart("dimemsionViews");
		for (Map.Entry<String, Long> dimView : dimensionViews.entrySet()) {
			// A null view id is written as the text "null".
			if (dimView != null)
				jsonGenerator.writeStringField(dimView.getKey(), String.valueOf(dimView.getValue()));
		}
		jsonGenerator.writeEndObject();
	}

	private void writeSpreadManager(IEbSpreadManager ebSpreadManager) throws IOException {
		IEBook book = ebSpreadManager.getEbook();
		// Detaching the book keeps the sheets out of the "sm" string, because writeBook writes
		// them in JSON form. If toByteSerialized throws, the book is not restored and the manager
		// is left with a null book.
		ebSpreadManager.setEbook(null);
		jsonGenerator.writeStringField(EBserialConstant.SM, ObjectSerialUtil.toByteSerialized(ebSpreadManager));
		ebSpreadManager.setEbook(book);
	}

}
