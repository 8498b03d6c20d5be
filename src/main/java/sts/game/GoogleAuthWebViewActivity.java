/*
 * Hosts a full-screen WebView that loads the URL given as the launching intent's data, and checks
 * every navigation for a redirect back to GameActivity.ms_googleAuthRedirectUri. When the part of
 * a URL before '#' equals that URI, the fragment is searched for an access_token pair. The token
 * is returned to the caller as the google_oauth_token extra with RESULT_OK, and the activity then
 * finishes. A load error also finishes the activity, and the error handlers set no result
 * themselves. A ProgressBar pinned to the bottom follows load progress through the chrome client,
 * and the view client hides it when a page starts or finishes.
 */
package sts.game;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

public class GoogleAuthWebViewActivity
    extends Activity
{
    /**
     * Gates the sts.auth log lines; as a private static that is never assigned here, it holds
     * Java's default of false.
     */
    private static boolean ms_debug;
    
    /**
     * Gives the bar a fixed id so the RelativeLayout.ABOVE rule on the WebView has a sibling id to
     * point at; views built in code have no id until one is set.
     */
    private static void setProgressBarId( ProgressBar progressBar )
    {
        progressBar.setId( 1 );
    }
    
    /**
     * Builds the layout in code, configures the WebView and its two clients, then starts the load;
     * both clients capture progressBar, so it must exist before they are created.
     */
    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        
        final RelativeLayout layout = new RelativeLayout( this );
        layout.setLayoutParams( new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.MATCH_PARENT,
                                RelativeLayout.LayoutParams.MATCH_PARENT ) );
        
        
        final WebView webView = new WebView( this );
        final RelativeLayout.LayoutParams webViewParams = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.MATCH_PARENT,
                                RelativeLayout.LayoutParams.MATCH_PARENT );
        
        final ProgressBar progressBar = new ProgressBar( this );
        // Starts hidden; onProgressChanged shows it only when a load reports progress under 100.
        progressBar.setVisibility( View.GONE );
        final RelativeLayout.LayoutParams progressBarParams = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.MATCH_PARENT,
                                RelativeLayout.LayoutParams.WRAP_CONTENT );
        
        setProgressBarId( progressBar );
        // The id must already be set here, because addRule stores the id value read at this
        // moment; with it the WebView fills the space above the bar.
        webViewParams.addRule( RelativeLayout.ABOVE, progressBar.getId() );
        progressBarParams.addRule( RelativeLayout.ALIGN_PARENT_BOTTOM );
        
        layout.addView( progressBar, progressBarParams );
        layout.addView( webView, webViewParams );
        
        setContentView( layout );
        
        
        // Passing true also clears cached files on disk, so pages are fetched again rather than
        // served from an earlier session's cache.
        webView.clearCache( true );
        webView.getSettings().setJavaScriptEnabled( true );
        webView.getSettings().setUserAgentString( "Mozilla/5.0" );
        
        webView.setWebChromeClient( new WebChromeClient() {
            @Override
            public void onProgressChanged( WebView view, int newProgress )
            {
                // Shows the bar only when it is hidden and a load is under way: for example,
                // progress 10 while the bar is GONE makes it VISIBLE, and reaching 100 hides it
                // again below.
                if ( newProgress < 100 && progressBar.getVisibility() == ProgressBar.GONE )
                    progressBar.setVisibility( View.VISIBLE );
                
                progressBar.setProgress( newProgress );
                if ( newProgress == 100 )
                    progressBar.setVisibility( View.GONE );
            }
        } );
        
        webView.setWebViewClient( new WebViewClient() {
            // Overload used from API 23; it closes the activity without logging and without
            // setting a result.
            @TargetApi( Build.VERSION_CODES.M )
            @Override
            public void onReceivedError( WebView view, final WebResourceRequest request, final WebResourceError error )
            {
                // Close the WebView on any error
                finish();
            }
            
            // Overload used before API 23; it does the same as the newer one, but also logs the
            // error code and the failing URL.
            @Override
            public void onReceivedError( WebView view, final int errorCode, final String description, final String failingUrl )
            {
                if ( ms_debug ) Log.i( "sts.auth", "onReceivedError: " + errorCode + " / " + failingUrl );
                
                // Close the WebView on any error
                finish();
            }
            
            // Overload used from API 21. Returning true stops the WebView from loading the URL,
            // which happens only when checkUrlCapture matched the redirect and has already called
            // finish.
            @TargetApi( Build.VERSION_CODES.LOLLIPOP )
            @Override
            public boolean shouldOverrideUrlLoading( final WebView view, final WebResourceRequest request )
            {
                final Uri url = request.getUrl();
                // A request without a URL is passed on to the WebView by returning false.
                if ( url != null )
                    return checkUrlCapture( url.toString() );
                
                return false;
            }
            
            @Override
            @SuppressWarnings( "deprecation" )
            public boolean shouldOverrideUrlLoading( WebView view, String url )
            {
                if ( ms_debug ) Log.i( "sts.auth", "url override check: " + url );
                
                return checkUrlCapture( url );
            }
            
            @Override
            public void onPageStarted( WebView view, String url, Bitmap favicon )
            {
                if ( ms_debug ) Log.i( "sts.auth", "onPageStarted: " + url );
                
                progressBar.setVisibility( View.GONE );
                
                // Redirects that never pass through shouldOverrideUrlLoading still arrive here, so
                // the check runs again; a URL that does not match becomes the window title.
                if ( !checkUrlCapture( url ) )
                {
                    GoogleAuthWebViewActivity.this.setTitle( url );
                }
            }
            
            @Override
            public void onPageFinished( WebView view, String url )
            {
                if ( ms_debug ) Log.i( "sts.auth", "onPageFinished: " + url );
                progressBar.setVisibility( View.GONE );
            }
            
            // Returns true only when the URL up to the first '#' equals the redirect URI, and
            // finishes the activity in that case. For example, 'R#state=x&access_token=abc' splits
            // into 'R' and 'state=x&access_token=abc', and the pair 'access_token=abc' yields
            // 'abc' as the extra. A matching URL with no fragment, or with no access_token in it,
            // still finishes but sets no result.
            private boolean checkUrlCapture( final String url )
            {
                if ( ms_debug ) Log.i( "sts.auth", "checkUrlCapture: " + url );
                
                // String.split drops trailing empty strings, so 'R#' gives a length of 1 and is
                // treated as having no fragment.
                final String[] splitUrl = url.split( "#" );
                if ( splitUrl.length > 0 && splitUrl[0].equals( GameActivity.ms_googleAuthRedirectUri ) )
                {
                    if ( splitUrl.length > 1 )
                    {
                        // google_oauth_token
                        
                        final String[] clientData = splitUrl[1].split( "&" );
                        for ( String nameValuePair : clientData )
                        {
                            // A limit of 2 keeps any '=' inside the value, so 'access_token=a=b'
                            // gives 'a=b'; a pair with no '=' has a length of 1 and is skipped.
                            final String[] split = nameValuePair.split( "=", 2 );
                            if ( split.length == 2 && split[0].equals( "access_token" ) )
                            {
                                final Intent result = new Intent();
                                result.putExtra( "google_oauth_token", split[1] );
                                
                                GoogleAuthWebViewActivity.this.setResult( RESULT_OK, result );
                                // The first access_token pair wins, and any later ones are
                                // ignored.
                                break;
                            }
                        }
                    }
                    // Reached for every redirect match, whether or not a token was found.
                    GoogleAuthWebViewActivity.this.finish();
                    return true;
                }
                
                return false;
            }
        } );
        
        // When the intent carries no data URI, nothing is loaded and the WebView stays blank.
        final Intent intent = getIntent();
        if ( intent.getData() != null )
            webView.loadUrl( intent.getDataString() );
    }
}
