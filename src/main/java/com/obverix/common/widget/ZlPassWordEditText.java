/*
 * Wraps a MyPasswordEdit from the zl_password_edittext layout with an eye button that switches the
 * field between masked and plain display. From the ZlEditText attribute set only the hint is read.
 * getPassword returns the typed text, or, when the field carries a non-empty salt, the result of
 * passing the text with the salt appended through CryptoUtil.encode.
 */
package com.obverix.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obverix.common.widget.keyboard.CmbEditText;
import com.obverix.hqdapp.R;

import util.CryptoUtil;

public class ZlPassWordEditText extends RelativeLayout {
    /**
     * 密码编辑框
     */
    public MyPasswordEdit passwordEdit;
    private Context context;
    /**
     * Toggle state; starting false means the first tap switches the field to plain text.
     */
    private boolean passwordVisible;
    /**
     * 显示密码按钮
     */ 
    private ImageView showButton;

    public ZlPassWordEditText(Context context) {
        super(context);
        initView(context, null);
    }
    
    public ZlPassWordEditText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    public ZlPassWordEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        this.context = context;
        ((LayoutInflater) this.context.getSystemService("layout_inflater")).inflate(
                R.layout.zl_password_edittext, this, true);
        passwordEdit = (MyPasswordEdit) findViewById(R.id.password_edit_input);
        showButton  = (ImageView) findViewById(R.id.password_edit_show);
        showButton.setVisibility(View.INVISIBLE);
        
        // Reuses the ZlEditText styleable but handles only index 5, the same index ZlEditText
        // reads as its hint; every other attribute is ignored.
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.ZlEditText);
        for (int i = 0, count = attributes.getIndexCount(); i < count; ++i) {
            int attribute = attributes.getIndex(i);
            switch (attribute) {
                case 5:
                    passwordEdit.setHint(attributes.getText(attribute));
                    break;
            }
        }
        attributes.recycle();
        
        showButton.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Each tap swaps the transformation method and the eye icon together, then flips
                // the flag, so the icon always matches what the field shows.
                if(!passwordVisible) {
                    passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    showButton.setImageResource(R.drawable.eye_open);
                    passwordVisible = true;
                } else {
                    passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    showButton.setImageResource(R.drawable.eye_close);
                    passwordVisible = false;
                }
            }
        });
    }
    
    

    public final String getPassword() {
        // The assignment compiles only because MyPasswordEdit is a CmbEditText, which is where
        // getInputText and salt come from.
        CmbEditText cmbEditText = passwordEdit;
        String password = cmbEditText.getInputText();
        // A null or empty salt returns the raw input unchanged.
        if (null != cmbEditText.salt
                && !"".equals(cmbEditText.salt)) {
            // The salt is appended after the password, not before, before the combined string goes
            // to encode.
            password = CryptoUtil.encode(password + cmbEditText.salt, true);
        }
        return password;
    }
    
}
