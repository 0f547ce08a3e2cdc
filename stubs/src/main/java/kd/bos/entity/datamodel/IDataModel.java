// Stand-in for the platform's kd.bos.entity.datamodel.IDataModel: the data of a form, its entry rows.
package kd.bos.entity.datamodel;

public interface IDataModel {

    void beginInit();

    void endInit();

    int[] batchCreateNewEntryRow(String entryKey, int count);

    void deleteEntryData(String entryKey);

    void setValue(String field, Object value, int row);
}
