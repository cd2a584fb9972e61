/*
 * Builds the title and address bar for a WebView page from a layout and wires its input field,
 * clear button and title to listeners. Those listeners share this object's public fields: url is
 * the address shown when an edit starts, text is what the field shows when an edit ends, and
 * editing records which state is active. InputTouchListener starts an edit, InputKeyListener or
 * hideKeyboard ends it, and normalizeUrl turns typed text into a loadable address.
 */
package ads;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pexin.family.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AddressBar {
    public EditText input;
    public ImageView clearButton;
    public TextView titleView;
    public Context context;
    public View root;
    public ImageView favicon;
    public ProgressBar progressBar;
    public WebView webView;
    public int mode;

    {
        url = "";
        text = "";
        mode = Address;
    }

    public boolean editing;
    public String url;
    public String text;
    private final static int Address=0;
    public AddressBar(Context context){
        this.editing = false;
        this.context = context;
        // The layout is inflated with no parent view, so root is not attached to any view
        // hierarchy here.
        LayoutInflater inflater = LayoutInflater.from(this.context
                .getApplicationContext());
        this.root = inflater.inflate(
                R.layout.o_h5_title, null);
        this.input=root.findViewById(R.id.web_inputer);
        this.input.setOnTouchListener(new InputTouchListener(this));
        this.input.setOnKeyListener(new InputKeyListener(this));
        this.clearButton=root.findViewById(R.id.h5_address_clr);
        this.clearButton.setOnClickListener(new ClearClickListener(this));
        this.favicon=root.findViewById(R.id.web_title_favicon);
        this.titleView=root.findViewById(R.id.h5_title_action);
        this.titleView.setOnClickListener(new WebBackClickListener(this));
        this.progressBar=root.findViewById(R.id.progress);
    }
    /**
     * Ends an edit by putting the display text back and dropping focus. Turning off touch focus
     * means a later tap only focuses the field again through InputTouchListener, which turns it
     * back on. Any failure while hiding the keyboard is swallowed.
     */
    public final void hideKeyboard(){
        this.input.setText(this.text);
        this.input.clearFocus();
        this.input.setFocusableInTouchMode(false);
        try {
            InputMethodManager imm = (InputMethodManager) this.context
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm.isActive()) {
                imm.hideSoftInputFromWindow(this.input.getWindowToken(), 0);
            }
        } catch (Exception e) {
        }
    }
    /**
     * A null argument is ignored, so url keeps its previous value.
     */
    public void setUrl(String url) {
        if(null!=url){
            this.url=url;
        }
    }
    public final String normalizeUrl(String url) {
        Pattern pt = Pattern.compile("[\u4e00-\u9fa5]");
        Matcher mc = pt.matcher(url);
        String stripped = mc.replaceAll("");
        if( 0 == stripped.indexOf("www") && !url.startsWith("wwwcom") && !url.startsWith("wwwcn") && !url.startsWith("wwwnet") && !url.startsWith("wwworg") && !stripped.startsWith("www.") )
        {
            if( stripped.endsWith("com") ){
                StringBuilder builder = new StringBuilder( url );
                builder.replace( 0, "www".length(), "www." );
                url = builder.insert(builder.lastIndexOf("com"), ".").toString();
            }
            else if( stripped.endsWith("cn")  ){
                StringBuilder builder = new StringBuilder( url );
                builder.replace( 0, "www".length(), "www." );
                url = builder.insert(builder.lastIndexOf("cn"), ".").toString();
            }
            else if( stripped.endsWith("net") ){
                StringBuilder builder = new StringBuilder( url );
                builder.replace( 0, "www".length(), "www." );
                url = builder.insert(builder.lastIndexOf("net"), ".").toString();
            }
            else if( stripped.endsWith("org") ){
                StringBuilder builder = new StringBuilder( url );
                builder.replace( 0, "www".length(), "www." );
                url = builder.insert(builder.lastIndexOf("org"), ".").toString();
            }
        }
        if( !url.startsWith("http") ){
            url = new StringBuilder( "http://" ).append( url ).toString();
        }
        return url;
    }
}
