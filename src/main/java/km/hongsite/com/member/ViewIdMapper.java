/*
 * Maps each field name in a definitions array to a view id looked up by name, converting camelCase
 * to snake_case. It first checks that the layout id exists, then keeps only the names that resolve
 * and logs the rest. Null or zero inputs, or an unknown layout, give an empty map. The lookup
 * covers the whole package, not just the given layout.
 */
package km.hongsite.com.member;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

class ViewIdMapper {

    public static Map<String, Integer> autoMap(Context context, String[][] fields, int layoutResId) {
        Map<String, Integer> map = new HashMap<>();
        if (context == null || fields == null || layoutResId == 0) return map;

        // 验证布局ID有效性
        try {
            // Opening and closing the layout parser only confirms that the id exists; if it does
            // not, a NotFoundException is thrown.
            context.getResources().getLayout(layoutResId).close();
        } catch (Resources.NotFoundException e) {
            Log.e("ViewIdMapper", "无效的布局资源ID: " + layoutResId);
            return map;
        }

        String packageName = context.getPackageName();
        Resources resources = context.getResources();

        for (String[] fieldDef : fields) {
            if (fieldDef == null || fieldDef.length == 0) continue;
            // Only the first entry is used. For example, userName becomes user_name and HTMLText
            // becomes html_text.
            String field = fieldDef[0];
            
            // 生成标准ID格式
            String resourceName = field.replaceAll("([A-Z]+)([A-Z][a-z])", "$1_$2")
                                      .replaceAll("([a-z])([A-Z])", "$1_$2")
                                      .toLowerCase();
            
            // 精确ID查找
            int id = resources.getIdentifier(
                resourceName, 
                "id", 
                packageName
            );
            
            if (id != 0) {
                map.put(field, id);
            } else {
                Log.e("ViewIdMapper", 
                    "布局 " + resources.getResourceName(layoutResId) 
                    + " 中未找到视图ID: " + resourceName);
            }
        }
        return map;
    }
}
