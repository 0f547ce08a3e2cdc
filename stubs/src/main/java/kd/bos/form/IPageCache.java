// Stand-in for the platform's kd.bos.form.IPageCache: string values kept for one page.
package kd.bos.form;

import java.util.Map;

public interface IPageCache {

    void put(String key, String value);

    void put(Map<String, String> values);

    String get(String key);

    void remove(String key);

    Map<String, String> getAll();
}
