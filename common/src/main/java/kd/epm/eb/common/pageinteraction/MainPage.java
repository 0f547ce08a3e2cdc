/*
 * Mixin for a main page that gives each embedded child form a fresh page id. The id is recorded in
 * a JSON map kept in the page cache under "pagePool", keyed by form id.
 */
package kd.epm.eb.common.pageinteraction;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import com.alibaba.fastjson.JSON;

import kd.bos.form.IPageCache;

/**
 * 主页面：为嵌入的子页面分配页面ID，并记入页面缓存的页面池（pagePool：表单标识 -> 页面ID）
 */
public interface MainPage {

    String PAGE_POOL = "pagePool";

    default String getPageIdAndCache(IPageCache pageCache, String formId) {
        String poolJson = pageCache.get(PAGE_POOL);
        Map<String, String> pagePool = new HashMap<>(16);
        if (poolJson != null && !poolJson.isEmpty()) {
            // Rebuilds the existing pool so earlier entries are kept, turning each value into a
            // string with String.valueOf.
            for (Map.Entry<String, Object> entry : JSON.parseObject(poolJson).entrySet()) {
                pagePool.put(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        // Each call makes a new id and replaces any earlier id for the same formId. For example,
        // form "abc" gets "abc" followed by 32 hex digits.
        String pageId = formId + UUID.randomUUID().toString().replace("-", "");
        pagePool.put(formId, pageId);
        pageCache.put(PAGE_POOL, JSON.toJSONString(pagePool));
        return pageId;
    }
}
