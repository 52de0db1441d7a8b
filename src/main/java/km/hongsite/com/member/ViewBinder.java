/*
 * Binds activity fields marked with AutoBind to views found by resource name, using reflection.
 * bind scans only fields declared by the activity's own class, not inherited ones. For each field,
 * processField derives an id name, resolves it with getIdentifier and finds the view. It assigns
 * the view only if it is an ItemView, then may attach a click that starts the annotation's target
 * activity. Any failure is logged and that field is skipped. bind should run after the content
 * view is set, since findViewById finds nothing before then.
 */
package km.hongsite.com.member;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.View;

import java.lang.reflect.Field;

class ViewBinder {
    private static final String TAG = "ViewBinder";

    public static void bind(Activity activity) {
        Field[] fields = activity.getClass().getDeclaredFields();
        for (Field field : fields) {
            if (field.isAnnotationPresent(AutoBind.class)) {
                processField(activity, field);
            }
        }
    }

    private static void processField(Activity activity, Field field) {
        try {
            // 获取注解信息
            AutoBind annotation = field.getAnnotation(AutoBind.class);
            String idSuffix = getViewIdSuffix(field, annotation);
            int resId = getResourceId(activity, idSuffix);

            // 调试日志
            Log.d(TAG, "Processing field: " + field.getName()
                  + ", idSuffix: " + idSuffix 
                  + ", resId: " + resId);

            // getIdentifier returns 0 when the package has no id of that name.
            if (resId == 0) {
                Log.w(TAG, "Resource ID not found for: " + idSuffix);
                return;
            }

            // 查找视图
            View view = activity.findViewById(resId);
            if (view == null) {
                Log.w(TAG, "View not found for ID: " + idSuffix);
                return;
            }

            // 验证类型
            if (!(view instanceof ItemView)) {
                Log.w(TAG, "View is not ItemView: " + view.getClass().getSimpleName());
                return;
            }

            // 设置字段值
            field.setAccessible(true);
            field.set(activity, view);
            Log.d(TAG, "Successfully bound: " + field.getName());

            // 设置点击监听
            setupClickListener(activity, view, annotation);

        } catch (Exception e) {
            Log.e(TAG, "Binding failed for field: " + field.getName(), e);
        }
    }

    private static String getViewIdSuffix(Field field, AutoBind annotation) {
        String idSuffix = annotation.idSuffix();
        // For example, field m_Home with no idSuffix maps to the id name home. Note that replace
        // strips every occurrence of m_, not just a leading one.
        return idSuffix.isEmpty() ? 
            field.getName().replace("m_", "").toLowerCase() : 
            idSuffix;
    }

    private static int getResourceId(Activity activity, String idSuffix) {
        Log.d(TAG, idSuffix);
        return activity.getResources().getIdentifier(
            idSuffix,  // 不添加m_前缀
            "id",
            activity.getPackageName()
        );
    }

    private static void setupClickListener(Activity activity, View view, AutoBind annotation) {
        Class<?> target = annotation.targetActivity();
        // VoidActivity as the target means no navigation, so such views get no click listener.
        if (target != VoidActivity.class) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, target);
                    activity.startActivity(intent);
                }
            });
        }
    }

}
