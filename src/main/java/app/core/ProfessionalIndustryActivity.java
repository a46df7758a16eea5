/*
 * Screen for choosing an occupation from a two-level industry list, which returns the choice to
 * the caller. onCreate takes categories from MemoryCache2 under key 1004 if present; otherwise
 * LoadIndustryTask reads the JSON asset industry.txt in the background, parses it into
 * IndustryCategory objects and caches them under the same key. populateList flattens the
 * categories into a list of group names and a map from group name to child names, and
 * IndustryAdapter reads both. Tapping a child finishes with RESULT_OK and the extras "industry"
 * and "industryCategory".
 */
package app.core;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.obverix.haoqidai.doman.Industry;
import com.obverix.haoqidai.doman.IndustryCategory;
import com.obverix.hqdapp.R;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;


import org.apache.http.util.EncodingUtils;
import org.json.JSONArray;

public class ProfessionalIndustryActivity extends BaseActivity {
    private ExpandableListView listView = null;
    /**
     * Category names in display order; an index here is the adapter's group position.
     */
    private ArrayList groups = null;
    /**
     * Maps a group name to its child names; categories without children get no entry, and
     * categories with the same name share one entry, with the later one winning.
     */
    private HashMap childrenByGroup = null;
    private IndustryAdapter adapter = null;
    /**
     * Source data, filled either from the cache or by LoadIndustryTask.
     */
    private ArrayList<IndustryCategory> categories = new ArrayList<IndustryCategory>();
    private String assetPath = "file:///android_asset/industry.txt";


    @Override
    public final String getPageName() {
        return "ApplyProfessionalIndustryActivity";
    }

    @Override
    public void onClickAntiFrequent(View view) {
    }

    /**
     * The screen sends no requests, so there is no request data to build.
     */
    @Override
    protected final HashMap<String, Object> requestData(final int requestCode) throws Exception {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("选择职业");
        setContentView(R.layout.activity_professional_industry);
        listView = (ExpandableListView) findViewById(R.id.apply_professional_industry_listview);
        listView.setGroupIndicator(null);
        groups = new ArrayList();
        childrenByGroup = new HashMap();

        // Key 1004 is the same key LoadIndustryTask uses when it caches a loaded list.
        ArrayList<IndustryCategory> list = (ArrayList<IndustryCategory>) MemoryCache2.getInstance().cache.get(1004);

        if (list != null) {
            categories.addAll(list);
        }
        // categories is created at its declaration, so in practice only the empty check decides
        // whether the asset is loaded.
        if (categories == null || categories.size() <= 0) {
            // The argument is ignored by doInBackground.
            new LoadIndustryTask().execute(0);
        } else {
            populateList();
        }
    }


    /**
     * 加载列表数据
     */
    final class LoadIndustryTask extends AsyncTask {
        /**
         * The dialog is built when the task is constructed in onCreate and shown only while the
         * activity is not destroyed.
         */
        private Dialog loadingDialog = LinkedHashSetFactory.showLoadingDialog(ProfessionalIndustryActivity.this, "请稍等...");
        private ProfessionalIndustryActivity activity = ProfessionalIndustryActivity.this;

        @Override
        protected final void onPreExecute() {
            if (!destroyed) {
                loadingDialog.show();
            }
        }

        @Override
        protected final Object doInBackground(Object[] params) {
            // Runs on the AsyncTask background thread and returns a Boolean success flag.
            return loadIndustries();
        }

        @Override
        protected final void onPostExecute(Object result) {
            Boolean isSuccess = (Boolean) result;
            if (isSuccess != null && isSuccess.booleanValue()) {
                // The activity's own list object is cached, so later visits skip reading the
                // asset.
                MemoryCache2.getInstance().cache.put(1004, categories);
                populateList();
            } else {
                // On failure a toast is shown and the list stays unpopulated.
                LinkedHashSetFactory.showToast(activity.activity, "行业信息初始化失败");
            }
            if (!destroyed && loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }

        private Boolean loadIndustries() {
            InputStream is = null;
            String result = null;
            try {
                if (assetPath.startsWith("file:///android_asset/")) {
                    is = activity.activity.getResources().getAssets().open(assetPath.substring(22, assetPath.length()));
                } else {
                    is = new FileInputStream(assetPath);
                }
                int length = is.available();
                byte[] buffer = new byte[length];
                is.read(buffer);
                // Bytes are decoded as UTF-8 and parsed as a JSON array, and each element is then
                // mapped on its own.
                result = EncodingUtils.getString(buffer, "UTF-8");
                JSONArray jsonArray = new JSONArray(result);
                JsonMapper parser = new JsonMapper();
                for (int i = 0; i < jsonArray.length(); i++) {
                    // A malformed element is skipped silently; the remaining ones still load and
                    // the method still returns true.
                    try {
                        IndustryCategory category = parser.fromJson(jsonArray.getString(i), IndustryCategory.class);
                        categories.add(category);
                    } catch (Exception ex) {
                    }
                }
                return true;
            } catch (Exception ex) {
                // Any failure to open or read the file, or to parse the top-level array, returns
                // false, which triggers the failure toast.
                return false;
            } finally {
                // The stream is closed on every path; an error while closing is ignored.
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException ie) {
                    }
                }
            }
        }
    }

    /**
     * 加载行业信息成功后，展示数据
     */
    private void populateList() {

        //遍历所有的父组
        for (int i = 0; i < categories.size(); ++i) {
            groups.add(categories.get(i).getValue());
            List children = categories.get(i).getChildren();
            List childList = new ArrayList();
            if (children != null && children.size() > 0) {
                for (int j = 0; j < children.size(); j++) {
                    childList.add(((Industry) children.get(j)).getValue());
                }
                childrenByGroup.put(categories.get(i).getValue(), childList);
            }
        }

        // The adapter and the click listener are attached only after the data is ready.
        adapter = new IndustryAdapter();
        listView.setAdapter(adapter);
        listView.setOnChildClickListener(childClickListener);
    }

    final class IndustryAdapter extends BaseExpandableListAdapter {

        private ProfessionalIndustryActivity activity = ProfessionalIndustryActivity.this;

        @Override
        public final Object getChild(int parentPos, int childPos) {
            // Children are looked up by group name; the map has a list only for groups that have
            // children.
            String group = (String) groups.get(parentPos);
            List children = (List) childrenByGroup.get(group);
            return children.get(childPos);
        }

        @Override
        public final long getChildId(int parentPos, int childPos) {
            // Positions serve as ids, which stay stable because the data does not change once the
            // adapter is set.
            return childPos;
        }

        @Override
        public final View getChildView(final int parentPos, final int childPos, boolean isLastChild, View convertView, ViewGroup parent) {

            String parentName = (String) groups.get(parentPos);
            String children = (String) ((List) childrenByGroup.get(parentName)).get(childPos);

            if (convertView == null) {
                // Rows are inflated only when no recycled view is passed in.
                final LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.item_apply_professional_industry_listview_children, null);
            }

            final TextView view = (TextView) convertView.findViewById(R.id.item_apply_professional_industry_listview_children_text);

            view.setText(children);
            return convertView;
        }

        @Override
        public final int getChildrenCount(int parentPos) {
            String group = (String) groups.get(parentPos);
            List children = (List) childrenByGroup.get(group);
            return children == null ? 0 : children.size();
        }

        @Override
        public final Object getGroup(int pos) {
            return groups.get(pos);
        }

        @Override
        public final int getGroupCount() {
            return groups.size();
        }

        @Override
        public final long getGroupId(int pos) {
            return pos;
        }

        @Override
        public final View getGroupView(int groupPos, boolean isExpanded, View convertView, ViewGroup parent) {
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.item_apply_professional_industry_listview_parent, null);
            }

            TextView textView = (TextView) convertView.findViewById(R.id.apply_professional_industry_listview_parent_text);
            textView.setText((CharSequence) groups.get(groupPos));
            if (isExpanded) {
                Drawable drawable = activity.getResources().getDrawable(R.drawable.arrow_up);
                // Reuses the bounds of the existing right-hand drawable, so the parent row layout
                // must already define one at index 2.
                drawable.setBounds(textView.getCompoundDrawables()[2].getBounds());
                textView.setCompoundDrawables(null, null, drawable, null);
            } else {
                Drawable drawable = activity.getResources().getDrawable(R.drawable.arrow_down);
                drawable.setBounds(textView.getCompoundDrawables()[2].getBounds());
                textView.setCompoundDrawables(null, null, drawable, null);
            }
            return convertView;
        }

        @Override
        public final boolean hasStableIds() {
            return true;
        }

        @Override
        public final boolean isChildSelectable(int groupPos, int childPos) {
            return true;
        }
    }

    //监听子组的事件
    private ExpandableListView.OnChildClickListener childClickListener = new ExpandableListView.OnChildClickListener() {
        @Override
        public final boolean onChildClick(ExpandableListView listView, View view, int parentPos, int childPos, long id) {
            // Group and child names are read back through the adapter at the clicked positions and
            // returned to the caller.
            String industryCategory = adapter.getGroup(parentPos).toString();
            String industry = adapter.getChild(parentPos, childPos).toString();
            Intent intent = new Intent();
            intent.putExtra("industry", industry);
            intent.putExtra("industryCategory", industryCategory);
            setResult(RESULT_OK, intent);
            finish();
            return false;
        }
    };
}
