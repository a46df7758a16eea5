package app.core;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obverix.hqdapp.R;

/**
 * Compound view that inflates its own layout and pairs a password input with an image toggle that
 * switches masking on and off.
 */
public class PasswordEditText
  extends RelativeLayout
{
  private Context context;
  private ImageView showButton;
  public PasswordEditText3 passwordInput;
  private boolean passwordVisible;
  
  public PasswordEditText(Context paramContext)
  {
    super(paramContext);
    init(paramContext, null);
  }
  
  public PasswordEditText(Context paramContext, AttributeSet paramAttributeSet)
  {
    this(paramContext, paramAttributeSet, 0);
  }
  
  public PasswordEditText(Context paramContext, AttributeSet paramAttributeSet, int paramInt)
  {
    super(paramContext, paramAttributeSet, paramInt);
    init(paramContext, paramAttributeSet);
  }
  
  private void init(Context paramContext, AttributeSet paramAttributeSet)
  {
    this.context = paramContext;
    ((LayoutInflater)this.context.getSystemService("layout_inflater")).inflate(R.layout.zl_password_edittext, this, true);
    this.passwordInput = ((PasswordEditText3)findViewById(R.id.password_edit_input));
    this.showButton = ((ImageView)findViewById(R.id.password_edit_show));
    // 4 is INVISIBLE: the toggle keeps its space in the layout but is not shown, and nothing in
    // this class makes it visible again.
    this.showButton.setVisibility(4);
    TypedArray array = paramContext.obtainStyledAttributes(paramAttributeSet, R.styleable.ZlEditText);
    int i = array.getIndexCount();
    for (int j = 0; j < i; j++)
    {
      int k = array.getIndex(j);
      switch (k)
      {
      // Only styleable index 8 is read, and it becomes the input's hint. Every other attribute is
      // ignored.
      case 8: 
        this.passwordInput.setHint(array.getText(k));
        break;
      default: 
        break;
      }
    }
    this.showButton.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View paramAnonymousView)
      {
        // passwordVisible starts false, so the first click reveals the text. Each later click
        // flips the mask, the eye icon and the flag together.
        if (!PasswordEditText.this.passwordVisible)
        {
          PasswordEditText.this.passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
          PasswordEditText.this.showButton.setImageResource(com.obverix.hqdapp.R.drawable.eye_open);
          PasswordEditText.this.passwordVisible = true;
          return;
        }
        PasswordEditText.this.passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
        PasswordEditText.this.showButton.setImageResource(com.obverix.hqdapp.R.drawable.eye_close);
        PasswordEditText.this.passwordVisible = false;
      }
    });
  }
  
  /**
   * With no salt, or an empty one, the raw input is returned. Otherwise, for input "1234" and salt
   * "ab", the result is encrypt("1234ab", true).
   */
  public final String getPassword()
  {
    BaseEditText input = this.passwordInput;
    String text = input.getInputText();
    // With a salt set, the input is combined with it and encrypted
    return input.salt != null && !"".equals(input.salt) ? CryptoUtil.encrypt(text + input.salt, true) : text;
  }
  
  public void setKeyBoardType(int paramInt)
  {
    this.passwordInput.setKeyBoardType(paramInt);
  }
  
  public void setMaxLength(int paramInt)
  {
    this.passwordInput.setMaxLength(paramInt);
  }
}
