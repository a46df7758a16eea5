/*
 * Bottom-anchored dialog that lists agreements. Tapping one opens WebViewActivity on that
 * agreement's link, with a URL-encoded query built from card and identity fields, and then
 * dismisses the dialog. The four constructors differ only in which fields they fill, and all of
 * them funnel into setupView. setupView builds the query string once and captures it in the item
 * click listener. The last three constructors always send the same five keys, using empty values
 * for fields they lack; the first passes whatever map it receives.
 */
package app.core;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obverix.haoqidai.doman.Agreement;
import com.obverix.hqdapp.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class AgreementDialog extends Dialog {

    /**
     * Activity used to inflate list rows and start WebViewActivity; set in setupView before the
     * adapter or listeners can read it.
     */
    private BaseActivity host;

    public AgreementDialog (BaseActivity activity, HashMap<String, String> paras, ArrayList<Agreement> agreements) {
        super(activity);
        setupView(activity, paras, agreements);
    }

    public AgreementDialog (BankCardContext activity, String realName, String cardNo, String bankname,
                            String bankcardno, ArrayList<Agreement> agreements) {
        super(activity);

        // This caller has no card id, so cardId is sent as an empty value alongside the real name,
        // id number and bank card fields.
        HashMap<String, String> paras = new HashMap<String, String>();
        paras.put("cardId", "");
        paras.put("realName", realName);
        paras.put("idNo", cardNo);
        paras.put("cardNo", bankcardno);
        paras.put("bankName", bankname);

        setupView(activity, paras, agreements);
    }

    public AgreementDialog (BaseActivity activity, String bankname, String bankcardno,
                            ArrayList<Agreement> agreements) {
        super(activity);

        HashMap<String, String> paras = new HashMap<String, String>();
        paras.put("cardId", "");
        paras.put("realName", "");
        paras.put("idNo", "");
        paras.put("cardNo", bankcardno);
        paras.put("bankName", bankname);

        setupView(activity, paras, agreements);
    }

    public AgreementDialog (BankCardInfoContext activity, String cardid, String bankname,
                            String bankcardno, ArrayList<Agreement> agreements) {
        super(activity);

        HashMap<String, String> paras = new HashMap<String, String>();
        paras.put("cardId", cardid);
        paras.put("realName", "");
        paras.put("idNo", "");
        paras.put("cardNo", bankcardno);
        paras.put("bankName", bankname);

        setupView(activity, paras, agreements);
    }

    /**
     * Joins key=value pairs with &, URL-encoding each value as UTF-8 and using an empty string for
     * a null value. Pair order follows HashMap iteration, not insertion order. Example: realName
     * null and cardNo 6222 give realName= and cardNo=6222, joined by & in whatever order the map
     * yields.
     */
    private void setupView(final BaseActivity activity, HashMap<String, String> paras, final ArrayList<Agreement> agreements) {
        StringBuilder buffer = new StringBuilder();
        if (paras != null && !paras.isEmpty()) {
            Set<Map.Entry<String, String>> entryset = paras.entrySet();
            for (Map.Entry<String, String> entry : entryset) {
                buffer.append(entry.getKey()).append("=");
                try {
                    buffer.append(URLEncoder.encode(entry.getValue() != null ? entry.getValue() : "",
                            "utf-8"));
                } catch (UnsupportedEncodingException e) {
                    // ignore
                }
                buffer.append("&");
            }
            // Drops the trailing & left by the last pair; the non-empty check keeps deleteCharAt
            // away from an empty buffer.
            buffer.deleteCharAt(buffer.length() - 1);
        }

        final String query = buffer.toString();

        host = activity;
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setBackgroundDrawable(new BitmapDrawable());
        getWindow().setWindowAnimations(R.style.AnimBottom);
        View contentView = getLayoutInflater().inflate(R.layout.dialog_agreements, null);
        // Width is taken from the host display so the dialog spans the screen; height fills the
        // parent.
        int width = host.getWindowManager().getDefaultDisplay().getWidth();
        super.setContentView(contentView,
                new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT));

        TextView cancel = (TextView) findViewById(R.id.cancel);

        ListView list = (ListView) findViewById(R.id.agreementList);

        list.setAdapter(new BaseAdapter() {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView tv;
                // Reuses the recycled row when the list supplies one; otherwise inflates a new
                // TextView row from the host.
                if (convertView == null) {
                    tv = (TextView) View.inflate(host, R.layout.service_agreement_tv, null);
                } else {
                    tv = (TextView) convertView;
                }
                tv.setText(agreements.get(position).getProtocolName());
                return tv;
            }

            @Override
            public Object getItem(int position) {
                return agreements.get(position);
            }

            @Override
            public int getCount() {
                return agreements.size();
            }

            @Override
            public long getItemId(int position) {
                // Position doubles as the row id, since agreements have no other key here.
                return position;
            }
        });
        list.setDivider(activity.getResources().getDrawable(R.drawable.divider));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(host, WebViewActivity.class);
                intent.putExtra("title", agreements.get(position).getProtocolName());
                // The query always follows a literal ?, so a null or empty paras map yields a URL
                // ending in ?.
                intent.putExtra("url", ApiUrls.resolveWebUrl(agreements.get(position).getProtocolLink()) + "?" + query);
                host.startActivity(intent);
                // Closes the dialog once the page is launched; cancel closes it without launching
                // anything.
                dismiss();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
