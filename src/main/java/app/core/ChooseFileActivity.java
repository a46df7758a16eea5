/*
 * Opens the system picker for one openable image, then starts HtmlShowActivity2 with the chosen
 * content URI in a "fileUri" extra, or with no extra on cancel, and finishes. HtmlShowActivity2
 * reads that extra in onNewIntent to answer the web page's pending file-upload callback.
 */
package app.core;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.obverix.hqdapp.R;

/**
 * 在只需要选择相册中的图片的时候选择
 * 
 *
 */
public class ChooseFileActivity extends AppActivity {
	
	  @Override  
	    public void onCreate(Bundle savedInstanceState) {  
	        super.onCreate(savedInstanceState);  
	        this.setContentView(R.layout.activity_html_show_online_help_choose_file);  
	        // 打开相册  
	        Intent i = new Intent(Intent.ACTION_GET_CONTENT);  
	        i.addCategory(Intent.CATEGORY_OPENABLE);
	        i.setType("image/*");
	        try {   
	        	// 选择图片  
	            startActivityForResult(Intent.createChooser(i, "File Chooser"), 1);   
	        } catch (ActivityNotFoundException ex) { 
	        	// With no app able to handle the chooser, this activity finishes at once and no
	        	// intent is sent to HtmlShowActivity2.
	        	this.finish();
	        }  
	  
	    }  
	  
	  @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		  // Request code 1 matches the one passed to startActivityForResult in onCreate; other
		  // codes are ignored.
		  if (requestCode == 1) { 
			  Uri result = null;
			  // A missing intent or any result other than RESULT_OK counts as "nothing chosen".
			  if ( null == intent || resultCode != RESULT_OK )
				  result = null ; 
			  else 
				  result = intent.getData();
			  if (result != null) {
				  Intent newIntent = new Intent(this, HtmlShowActivity2.class);
				  newIntent.putExtra("fileUri", result.toString());
				  
				  this.startActivity(newIntent);
				  this.finish();
			  }  else {
				  // A cancel still relaunches HtmlShowActivity2, without "fileUri", so its upload
				  // callback is answered with "no file" rather than left waiting.
				  this.startActivity(new Intent(this, HtmlShowActivity2.class));
				  this.finish();
			  }
			
		  }   
	  }
	  
	 
	  
	  @Override
	    public void onClickAntiFrequent(View v) {
	  		
	  		
	    }


		@Override
		public final String getPageName() {
			 return "HtmlShowOnlineHelpChooseFileActivity";
		}



}
