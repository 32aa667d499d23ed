/*
 * Builds a printable HTML transcript of the conversation with one friend or group and hands it to
 * the Android print framework. onCreate loads the user's own details from MyPreference and the
 * friend from the "friend_detail" extra, opens a Realm, renders prepareHtml into a WebView and
 * enables the print button only once the page has finished loading. prepareHtml turns each stored
 * message into a paragraph, right-aligned for the user's own messages and left-aligned for others.
 * The Realm opened in onCreate is the one prepareHtml queries, and onDestroy closes it.
 */
package com.zaltalix.bowerchat.helper;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.Toast;

import com.zaltalix.bowerchat.R;
import com.zaltalix.bowerchat.database.RealmAdapter;
import com.zaltalix.bowerchat.models.UserDetail;
import com.zaltalix.bowerchat.realmObjects.Message;

import io.realm.Realm;

import java.io.File;
import java.util.Date;
import java.util.List;

public class PrintActivity extends Activity {

    private WebView myWebView;
    private Button btnPrint;
    private UserDetail myDetail;
    private UserDetail friendDetail;
    private static final String TAG = PrintActivity.class.getSimpleName();
    /**
     * Opened in onCreate and closed in onDestroy, so queries through it are valid only while the
     * activity is alive.
     */
    Realm realm;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_print);
        realm= Realm.getDefaultInstance();
        Toast.makeText(this,getResources().getString(R.string.install_printer_driver_hint), Toast.LENGTH_LONG).show();

        MyPreference mPref = new MyPreference(this);
        myDetail = mPref.getDetail();
        friendDetail = (UserDetail) getIntent().getParcelableExtra("friend_detail");

        Button btnCancel= (Button) findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        btnPrint= (Button) findViewById(R.id.btn_print);
        // Kept disabled until onPageFinished, so a print job is never built from a half-rendered
        // page.
        btnPrint.setEnabled(false);
       final WebView webView = (WebView) findViewById(R.id.vw_content);
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        webView.setWebViewClient(new WebViewClient() {
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                return false;
            }

            // Runs once the HTML has rendered; only then is the click handler attached, using the
            // WebView passed to this callback as the print source.
            public void onPageFinished(WebView view, String url)
            {
               final WebView fview=view;
                btnPrint.setEnabled(true);
                btnPrint.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        createWebPrintJob(fview);
                        myWebView = null;
                    }
                });


            }
        });
        String html=prepareHtml();
        // Points at the folder of sent images, which serves as the page's base URL below so the
        // WebView can resolve local files there.
        File lFile = new File(Environment.getExternalStorageDirectory()+ File.separator+ "BowerChat"  + File.separator +"bower_images_out"+File.separator);
        lFile.getAbsolutePath();
        webView.loadDataWithBaseURL("file:///"+lFile.getAbsolutePath()+"", html, "text/HTML; charset=utf-8", "UTF-8", "");
        myWebView = webView;
    }

    /**
     * Queries the messages between the user and the friend (type flag 2 for a group, 1 otherwise)
     * and concatenates one paragraph per message. If the list is empty or null the result is only
     * the general error string, not an HTML page. An exception while building stops the loop and
     * returns what was built so far, without the closing body and html tags.
     */
    public String prepareHtml()
    {
        String html=null,image=null;
        List<Message> msgs =RealmAdapter.getMessages(myDetail.getUserId(),friendDetail.getUserId(),friendDetail.isGroup()? 2:1,"",realm);
        for (Message m : msgs) {
            AppLog.Log(TAG,"prepareHtml",""+m.getMessage());
        }
        html="<html><body><meta http-equiv=Content-Type content=\"text/html; charset=UTF-8\">";
        if(msgs==null )
        {
            html=getResources().getString(R.string.error_general);
        } else if (msgs.size()==0)
        {
            html=getResources().getString(R.string.error_general);
        }
        else
        {
            try
            {
                // Starts at -1 and increments first, so the body sees indexes 0 through size-1.
                for (int i=-1;i<msgs.size()-1;)
                {
                    i++;

                    int senderID=msgs.get(i).getUser_id();
                    if(senderID==myDetail.getUserId())
                    {
                        html =html+"<p style=\"font-size:70%\" align=\"right\"><span><b>";
                        html =html+ TextUtils.htmlEncode(String.valueOf(myDetail.getName()));
                        html =html+ " </b>&nbsp; [";
                        // A stored time with more than three space-separated fields goes through
                        // Utils.dateConvert plus its fourth field; otherwise the first field is
                        // parsed as a long and rendered through Date.toString(), whose fourth
                        // field is the hh:mm:ss clock time. A non-numeric short value throws and
                        // ends the transcript.
                        String  temp[]=msgs.get(i).getTime().split(" ");
                        String dt="";
                        if(temp.length>3)
                        {

                            dt =  Utils.dateConvert(temp);
                            dt = dt+" "+temp[3];
                        }
                        else
                        {
                            long unixSeconds = Long.parseLong(temp[0]);
                            Date date = new Date(unixSeconds);
                            String dtx=date.toString();
                            String[] temp2=dtx.split(" ");
                            if (temp2.length>3)
                            {
                                dt =  Utils.dateConvert(temp2);
                                dt = dt+" "+temp2[3];
                            }

                        }
                        html=html + dt;
                        html =html +"]</span></br>";
                        int msg_type=msgs.get(i).getMessage_type();
                        switch (msg_type)
                        {

                            default:
                                html =html + TextUtils.htmlEncode(String.valueOf(msgs.get(i).getMessage()))+"</p>";
                                break;
                            // The file name is the part before "?--", then everything after the
                            // first "out", e.g. "img_out/a.jpg?--7" becomes "/a.jpg" and is
                            // appended to the sent-images folder. A name without "out" throws and
                            // ends the transcript.
                            case 2:
                                String imagelocalPath=Environment.getExternalStorageDirectory().getAbsoluteFile() + File.separator+ "BowerChat"  + File.separator +"bower_images_out"+ File.separator;
                                String fname= msgs.get(i).getMessage().split("\\?--")[0];
                                fname=fname.split("out",2)[1];
                                String imgstr=imagelocalPath+fname;
                                AppLog.Log(TAG,"prepareHtml",">>>>>>>>>>>><html print image:"+imgstr);
                                image="<img src=\""+TextUtils.htmlEncode(imgstr)+"\" " +" width=\"100\"" +">";
                                html =html +image+"</p>";
                                break;
                            case 3:
                                html =html +getString(R.string.text_video)+" ("+ getString(R.string.does_not_show_in_print)+")</p>";
                                break;
                            case 4:
                                // Only the text before the first "?--" is printed as the location.
                                String[] msg=msgs.get(i).getMessage().split("\\?--");
                                html =html +getString(R.string.text_location)+" ("+TextUtils.htmlEncode(msg[0])+") </p>";
                                break;
                            case 6:
                                // A contact stored as "Ann,555" prints as "Ann 555"; with no comma
                                // the second split index throws, the catch swallows it and the raw
                                // text before "?--" is printed instead.
                                msg=msgs.get(i).getMessage().split("\\?--");
                                try
                                {
                                    String name=msg[0].split(",")[0];
                                    String phone=msg[0].split(",")[1];
                                    msg[0]=name+" "+phone;
                                }
                                catch(Exception ex) {}
                                html =html +getString(R.string.text_contact)+" ("+TextUtils.htmlEncode(msg[0])+") </p>";
                                break;
                            case 7:
                                html =html +getString(R.string.text_audio)+" ("+ getString(R.string.does_not_show_in_print)+")</p>";
                                break;
                            case 8:
                                html =html +getString(R.string.file)+" (" +getString(R.string.does_not_show_in_print)+")</p>";
                                break;

                        }
                    }
                    else
                    {

                        // Group chats label each message with its sender's display name;
                        // one-to-one chats always use the friend's name.
                        html =html+"<p style=\"font-size:70%\" align=\"left\"><span><b>";
                        if(friendDetail.isGroup())
                            html =html + TextUtils.htmlEncode(String.valueOf(msgs.get(i).getDisplay_name()));
                        else
                            html =html + TextUtils.htmlEncode(String.valueOf(friendDetail.getName()));
                        html =html + " </b>&nbsp; [";
                        // Same time handling as for the user's own messages above.
                        String  temp[]=msgs.get(i).getTime().split(" ");
                        String dt="";
                        if(temp.length>3)
                        {

                            dt =  Utils.dateConvert(temp);
                            dt = dt+" "+temp[3];
                        }
                        else
                        {
                            long unixSeconds = Long.parseLong(temp[0]);
                            Date date = new Date(unixSeconds);
                            String dtx=date.toString();
                            String[] temp2=dtx.split(" ");
                            if (temp2.length>3)
                            {
                                dt =  Utils.dateConvert(temp2);
                                dt = dt+" "+temp2[3];
                            }

                        }
                        html=html + dt;
                        html =html +"]</span></br>";
                        int msg_type=msgs.get(i).getMessage_type();
                        switch (msg_type)
                        {

                            default:
                                html =html+TextUtils.htmlEncode(String.valueOf(msgs.get(i).getMessage()))+"</p>";
                                break;
                            case 2:
                                // Received images are looked up in the incoming-images folder,
                                // using the text before "?--" as the file name with no further
                                // trimming, unlike sent images.
                                String imagelocalPath=Environment.getExternalStorageDirectory().getAbsoluteFile() + File.separator+ "BowerChat"  + File.separator +"bower_images_in"+ File.separator;
                                String fname=msgs.get(i).getMessage().split("\\?--")[0];
                                String imgstr=imagelocalPath+fname;
                                AppLog.Log(TAG,"prepareHtml",">>>>>>>>>>>><html print image:"+imgstr);
                                image="<img src=\""+TextUtils.htmlEncode(imgstr)+"\" " +" width=\"100\"" +">";
                                html =html+image+"</p>";
                                break;
                            case 3:
                                html =html +getString(R.string.text_video)+" ("+ getString(R.string.does_not_show_in_print)+")</p>";
                                break;
                            case 4:
                                String[] msg=msgs.get(i).getMessage().split("\\?--");
                                html =html + getString(R.string.text_location)+" ("+TextUtils.htmlEncode(msg[0])+") </p>";
                                break;
                            case 6:
                                msg=msgs.get(i).getMessage().split("\\?--");
                                try
                                {
                                    String name=msg[0].split(",")[0];
                                    String phone=msg[0].split(",")[1];
                                    msg[0]=name+" "+phone;
                                }
                                catch(Exception ex) {}
                                html =html + getString(R.string.text_contact)+" (" +TextUtils.htmlEncode(msg[0])+") </p>";
                                break;
                            case 7:
                                html =html + getString(R.string.text_audio)+" ("+ getString(R.string.does_not_show_in_print)+")</p>";
                                break;
                            case 8:
                                html =html + getString(R.string.file)+" ("+ getString(R.string.does_not_show_in_print)+")</p>";
                                break;

                        }


                        }


                    if(i>=msgs.size())
                    {

                        break;
                    }

                }
                html=html+"</body></html>";
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
        return html;
    }
    /**
     * The job name is the app name, the print label and the current time in milliseconds, so jobs
     * started at different milliseconds get distinct names. Default attributes leave paper size
     * and other options to the system print dialog.
     */
    private void createWebPrintJob(WebView webView)
    {

        PrintManager printManager = (PrintManager) this.getSystemService(Context.PRINT_SERVICE);
        String jobName = getString(R.string.app_name) + getResources().getString(R.string.print)+ System.currentTimeMillis();
        PrintDocumentAdapter printAdapter = webView.createPrintDocumentAdapter(jobName);
        printManager.print(jobName,printAdapter,new PrintAttributes.Builder().build());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_print, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        item.getItemId();

        return super.onOptionsItemSelected(item);
    }
    @Override
    protected void onDestroy()
    {
        // The check keeps a Realm that is already closed from being closed a second time.
        if(realm!=null && !realm.isClosed())
        {
            realm.close();
        }
        super.onDestroy();
    }
}
