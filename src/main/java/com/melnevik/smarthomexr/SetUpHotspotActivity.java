/*
 * Shows the device's hotspot and mobile-data (APN) settings, lets the user edit and send them
 * back, switch the hotspot on or off, and run an APN connectivity test. onCreate requests the
 * current settings. Device answers arrive in onSendCmdAnswer, which wraps each one in a Message
 * and sends it to the handler; onHandleMessage then updates the views or shows a result. The
 * single Hotspot object mhostnet is shared by every step: a get reply replaces it, and
 * updateParamFromUi overwrites its fields before each set command. The APN test sends a start
 * command and then polls for the result with a Timer, which the handler cancels once a result is
 * parsed.
 */
package com.melnevik.smarthomexr;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import com.melnevik.config.ConstantValue;
import com.melnevik.global.MyAppContext;
import com.melnevik.smart.data.Hotspot;
import com.melnevik.smart.utils.TsvUtil;
import com.melnevik.smart.utils.Utils;
import com.melnevik.smart.widgets.CustomerSpinner;
import com.melnevik.smart.xmlparser.JsonParserHotspot;
import com.weltaria.ipc.WifiIpc;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;

public class SetUpHotspotActivity extends BaseActivity implements View.OnClickListener
{
    /**
     * Values for Message.what, used to route results from onSendCmdAnswer and the polling task to
     * onHandleMessage.
     */
    private static final int GET_AP_RETURN = 1;
    private static final int SET_AP_RETURN = 2;
    private static final int ENABLE_AP_RETURN = 3;
    private static final int START_TEST_APN_RETURN = 4;
    private static final int TEST_APN_RETURN = 5;

    private ImageView backtolast=null;
    private EditText ed_hotspot_pass=null;
    private CheckBox cb_enable_hotspot=null;
    private Button bt_sethotspot=null;
    private Button bt_startgprstest=null;


    private CheckBox cb_enable_wifinet,cb_enable_gsmnet;
    private EditText ed_apn_name,ed_apn_user,ed_apn_pass;
    private CustomerSpinner spinner_authmode;

    /**
     * Holds the current settings. A successful get reply replaces this object; the views are
     * copied into it before each set command.
     */
    Hotspot mhostnet=new Hotspot();


    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sethotpot);

        backtolast=(ImageView) findViewById(R.id.backtolast) ;
        ed_hotspot_pass=(EditText) findViewById(R.id.ed_hotspot_pass);
        cb_enable_hotspot=(CheckBox) findViewById(R.id.cb_enable_hotspot);
        bt_sethotspot=(Button) findViewById(R.id.bt_sethotspot);
        bt_startgprstest=(Button) findViewById(R.id.bt_startgprstest);

        cb_enable_wifinet=(CheckBox) findViewById(R.id.cb_enable_wifinet);
        cb_enable_gsmnet=(CheckBox) findViewById(R.id.cb_enable_gsmnet);
        ed_apn_name=(EditText) findViewById(R.id.ed_apn_name);
        ed_apn_user=(EditText) findViewById(R.id.ed_apn_user);
        ed_apn_pass=(EditText) findViewById(R.id.ed_apn_pass);
        spinner_authmode=(CustomerSpinner) findViewById(R.id.spinner_authmode);
        cb_enable_wifinet.setOnClickListener(this);
        cb_enable_gsmnet.setOnClickListener(this);

        backtolast.setOnClickListener(this);
        cb_enable_hotspot.setOnClickListener(this);
        bt_sethotspot.setOnClickListener(this);
        bt_startgprstest.setOnClickListener(this);


        // The order of these entries matters. The selected position is stored as apnauth, so 0 is
        // NONE and 3 is PAP or CHAP, and updateUi selects the entry by that same index.
        ArrayList<String> ifstrings = new  ArrayList<String>();
        ifstrings.add("NONE");
        ifstrings.add("PAP");
        ifstrings.add("CHAP");
        ifstrings.add("PAP or CHAP");


        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, ifstrings);
        spinner_authmode.setList(ifstrings);
        spinner_authmode.setAdapter(adapter);


        // Until a successful GET_AP_RETURN arrives, the views keep their layout defaults.
        sendGetApInfoCmd();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Stops the polling task so it does not keep querying the device after the screen is gone.
        if(timer!=null)
        {
            timer.cancel();
            timer=null;
        }
    }

    void sendGetApInfoCmd()
    {
        // Passes the command code as both of the first two arguments, with no payload. The reply
        // comes back through onSendCmdAnswer with this command id.
        sendXmlCmd(ConstantValue.E_SRV_GET_AP_INFO,ConstantValue.E_SRV_GET_AP_INFO,"");
    }

    void sendSetApInfoCmd()
    {
        // Serializes mhostnet as it stands, so updateParamFromUi must run first or stale values
        // are sent.
        String json= JsonParserHotspot.buildSetHotspot(ConstantValue.E_SRV_SET_AP_INFO,mhostnet);
        sendXmlCmd(ConstantValue.E_SRV_SET_AP_INFO,ConstantValue.E_SRV_SET_AP_INFO,json);
    }

    void sendSetApEnable(boolean open)
    {
        String json= JsonParserHotspot.buildSetHotspotEnable(ConstantValue.E_SRV_SWITCH_AP,open);
        sendXmlCmd(ConstantValue.E_SRV_SWITCH_AP,ConstantValue.E_SRV_SWITCH_AP,json);
    }

    void sendStartApnTest()
    {
        // Only starts the test. The answer to this command is ignored in onSendCmdAnswer, and the
        // result is fetched by the timer task instead.
        sendXmlCmd(ConstantValue.E_SRV_PING_BY_GPRS,ConstantValue.E_SRV_PING_BY_GPRS,"");
    }

    @Override
    public    void onSendCmdAnswer(int errorcode ,String deviceid,String param ,short cmdid,short  cmdseq )
    {
        Message msg;
        msg=new Message();
        // The handler treats arg1 == 0 as success for the get, set and switch replies.
        msg.arg1=errorcode;

        switch(cmdid)
        {
            case ConstantValue.E_SRV_GET_AP_INFO:
                msg.what=GET_AP_RETURN;
                // A get reply with a nonzero error posts nothing, so the views stay as they are.
                // If parsing throws, mhostnet keeps its old value and arg1 becomes -1, which
                // GET_AP_RETURN ignores.
                if(errorcode==0)
                {
                    JsonParserHotspot json= new JsonParserHotspot();
                    try {
                        mhostnet=json.getHotspot(param);
                    }catch (Exception e){
                        e.printStackTrace();
                        msg.arg1=-1;
                    }

                    handler.sendMessage(msg);
                }
                break;
            case ConstantValue.E_SRV_SET_AP_INFO:
                // Set and switch answers are forwarded whatever their error code, so the handler
                // can show either ok or fail.
                msg.what=SET_AP_RETURN;
                handler.sendMessage(msg);
                break;
            case ConstantValue.E_SRV_SWITCH_AP:
                msg.what=ENABLE_AP_RETURN;
                handler.sendMessage(msg);
                break;

            case ConstantValue.E_SRV_PING_BY_GPRS:
                break;
        }
    }


    private void updateUi()
    {
        ed_hotspot_pass.setText(mhostnet.password);
        cb_enable_hotspot.setChecked(mhostnet.open);
        cb_enable_wifinet.setChecked(mhostnet.wifion);
        cb_enable_gsmnet.setChecked(mhostnet.gprson);
        ed_apn_name.setText(mhostnet.apnname);
        ed_apn_pass.setText(mhostnet.apnpass);
        ed_apn_user.setText(mhostnet.apnuser);

        // Guards the spinner index. For example, an apnauth of 4 or -1 with four entries leaves
        // the current selection unchanged.
        if(mhostnet.apnauth>=0&&mhostnet.apnauth<spinner_authmode .getCount())
        {
            spinner_authmode.setSelection(mhostnet.apnauth);
        }
    }

    private void updateParamFromUi()
    {
        mhostnet.password=ed_hotspot_pass.getText().toString();
        mhostnet.open=cb_enable_hotspot.isChecked();
        mhostnet.wifion=cb_enable_wifinet.isChecked();
        mhostnet.gprson=cb_enable_gsmnet.isChecked();
        mhostnet.apnname=ed_apn_name.getText().toString();
        mhostnet.apnuser=ed_apn_user.getText().toString();
        mhostnet.apnpass=ed_apn_pass.getText().toString();
        // Stores the list position, not the label. This matches the index check in updateUi.
        mhostnet.apnauth=spinner_authmode.getSelectedItemPosition();
    }



    Timer timer=null;
    // Polls the device for the APN test result until an answer arrives
    private TimerTask createTimerTask()
    {
        TimerTask timertask=new TimerTask() {
            @Override
            public void run() {
                // Queries a fixed address directly, on the timer's own thread, instead of going
                // through sendXmlCmd. The call blocks until the device replies.
                String ret=WifiIpc.TSV_C_SendXmlCommand("10.10.10.250", ConstantValue.IPC_PORT, ConstantValue.E_SRV_GET_PING_RET,ConstantValue.E_SRV_GET_PING_RET,"");
                Log.i("hostnet", "E_SRV_GET_PING_RET ret="+ret);
                // A null or empty reply means no result yet, so nothing is posted and the next
                // tick tries again.
                if(ret!=null&&!ret.equals(""))
                {
                    try {
                        // The reply is expected to be an array whose element 1 is itself an array
                        // with the status first. For example, [x,[1]] gives status 1. A malformed
                        // reply is only logged, and polling continues.
                        JSONArray rec=new JSONArray(ret);
                        JSONArray rec2=rec.getJSONArray(1);
                        int apnstatus=rec2.getInt(0);
                        Message msg;
                        msg=new Message();
                        msg.what=TEST_APN_RETURN;
                        msg.arg1=apnstatus;
                        // Sends the result through the handler, so dialogs and timer cancellation
                        // happen in onHandleMessage.
                        handler.sendMessage(msg);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        return timertask;
    }

    private int checkParam()
    {
        int ret=0;
        // If the password fails TsvUtil.isValidNumber with 9, this returns -1, and onClick then
        // sends nothing and gives the user no message.
        if(TsvUtil.isValidNumber(mhostnet.password,9)==false) {ret=-1;return ret;}

        return ret;
    }


    @Override
    public    void onHandleMessage(Message msg)
    {
        switch(msg.what)
        {
            case GET_AP_RETURN:
                if(msg.arg1==0 )
                {
                    updateUi();
                }
                break;
            case SET_AP_RETURN:
            case ENABLE_AP_RETURN:
                if(msg.arg1==0 )
                {
                    MyAppContext.makeToast(R.string.ok);
                }
                else
                {
                    MyAppContext.makeToast(R.string.fail);
                }
                break;
            case TEST_APN_RETURN:
                // Only status 1 counts as a working APN. Any other value shows fail.
                if(msg.arg1==1 )
                {
                    Utils.showMessageReuse(SetUpHotspotActivity.this, getString(R.string.ok));
                }
                else
                {
                    Utils.showMessageReuse(SetUpHotspotActivity.this,getString(R.string.fail));
                }
                // Stops polling after the first parsed result, so later ticks do not open further
                // dialogs.
                if(timer!=null)
                {
                    timer.cancel();
                    timer=null;
                }
                break;
        }
    }

    @Override
    public void onClick(View v)
    {
        switch(v.getId())
        {
            case R.id.backtolast:
                finish();
                break;
            case R.id.cb_enable_hotspot:
                // Sends only the on/off switch. mhostnet.open is not changed here; it is picked up
                // the next time updateParamFromUi runs.
                CheckBox cb=(CheckBox) v;
                sendSetApEnable(cb.isChecked());
                break;
            case R.id.cb_enable_wifinet:
            // Ticking either network box sends the full settings at once, just like the save
            // button, and it is subject to the same password check.
            case R.id.cb_enable_gsmnet:
            case R.id.bt_sethotspot:

                updateParamFromUi();
                int ret=checkParam();
                if(ret==0) sendSetApInfoCmd();
                break;
            case R.id.bt_startgprstest:
                sendStartApnTest();
                // The first poll runs after 500 ms and then every 1000 ms. If a test is already
                // polling, the old timer is cancelled and a new one started, so only one poller
                // queries the device.
                if(timer==null) {
                    timer = new Timer();
                    timer.schedule(createTimerTask(), 500, 1000);
                }
                else
                {

                    timer.cancel();
                    timer=null;
                    timer = new Timer();
                    timer.schedule(createTimerTask(), 500, 1000);
                }
                // This notice appears straight away. The ok or fail result follows later from the
                // polling task.
                Utils.showMessageReuse(this,getString(R.string.startgprstest));

                break;
        }
    }
}
