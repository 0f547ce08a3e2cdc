// Stand-in for the platform's kd.bos.entity.datamodel.IDataModel: the data of a form, head fields and entry rows.
package kd.bos.entity.datamodel;

public interface IDataModel {

    void beginInit();

    void endInit();

    int createNewEntryRow(String entryKey);

    int[] batchCreateNewEntryRow(String entryKey, int count);

    void deleteEntryData(String entryKey);

    int getEntryRowCount(String entryKey);

    void setValue(String field, Object value);

    void setValue(String field, Object value, int row);

    Object getValue(String field);

    Object getValue(String field, int row);
}
