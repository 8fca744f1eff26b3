/*
 * Drives a Bluetooth USB meter screen. It connects through BluetoothChatService and polls the
 * meter once per second by sending "f0". Each reply frame of at least 128 bytes is decoded into
 * voltage, current, power, resistance, capacity, temperature and settings, which are shown as text
 * and as a two-line chart. mHandler receives service events, while runnable, started on connection
 * and removed on disconnect, records samples into day-long arrays and rebuilds the chart. Buttons,
 * spinners and seek bars turn user actions into short ASCII commands through sendMessage, and
 * labels come from one of eighteen string tables chosen through shared preferences.
 */
package com.example.android.bluetoothchat;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.Toolbar;

import com.example.android.common.logger.Log;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartGestureListener;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;

/**
 * All state lives in plain fields shared by lifecycle callbacks, view listeners, mHandler and
 * runnable; setupChat must have run before any listener, the service or chart data exist.
 */
public class BluetoothChatFragment extends Fragment {

    private static final String TAG = "BluetoothChatFragment";
    //声明控件
    private  boolean scale_flag=true;
    private  float scel=8;
    private Spinner mspinner;
    private Spinner mspinner2;

    private TextView Udis;
    private TextView Idis;
    private TextView Pdis;
    private TextView Rdis;

    private TextView Tdis;
    private TextView SetIdis;

    private TextView mAHdis;
    private TextView mWHdis;
    private TextView re_mAhdis;
    private TextView re_mWhdis;

    private TextView current;
    private TextView voltage;
    private TextView ChargeModeDis;
    private TextView Arrdis;

    private TextView Usb1dis;
    private TextView Usb2dis;
    private TextView textViewcurve;

    private TextView textViewU;
    private TextView textviewI;
    private TextView textViewR;
    private TextView textviewP;

    private TextView recordmAH;
    private TextView recordmWH;

    private TextView textViewTime;
    private TextView textViewseti;

    private TextView temper1;
    private TextView temper2;

    private TextView charge_mode_name;
    private TextView textViewArr;

    private TextView tv1;
    private TextView tv2;
    private TextView tv3;
    private TextView tv4;
    private Button mblueetoothbutton;

    private Button mfilebutton;
    private Button mhelpbutton;
    private Button mNextButton;
    private Button mRotateButton;

    private Button mGroupButton;
    private Button mClearButton;

    private  MenuItem help2;
    private Toolbar mToolbar;

    private LineChart mLineChart;

    private ArrayAdapter<String> arr_adapter;
    private ArrayAdapter<String> arr_adapter2;

    //声明数据参数
  private int DataTemp1;
  private int DataTemp2;
  private int DataTemp3;
  private int DataTemp4;
  /**
   * Udata, Idata and Pdata hold the last raw values decoded from a frame; the *_temp copies hold
   * what is displayed and recorded, and they only change when the raw value passes its range check
   * in mHandler.
   */
  private int Udata;
  private int Udata_temp;

  private int Idata;
  private int Idata_temp;

  private int Pdata;
  private int Pdata_temp;

  private int Rdata;
  private int Tdata;

  /**
   * Cutoff current as reported by the meter, in hundredths of an ampere (SetIdis divides it by
   * 100); SetIadd is the value sent back during runnable's cutoff check.
   */
  private int SetI;
    private int SetIadd;
  /**
   * SetI_seek is rewritten into the command's offset while encoding, while SetI_seek1 keeps the
   * slider's plain value for redisplay and for comparison with SetI in runnable.
   */
  private int SetI_seek;
  private int SetI_seek1;

  private int mAHdata;
  private int mWHdata;
  private int re_mahdata;
  private int re_mWhdata;
  private int Usb1data;
  private int Usb2data;
  /**
   * Raw charge-mode code from frame bytes 100–101; codes 0–8 have labels in mHandler and in the
   * language listener, and any other code leaves the previous label shown.
   */
  private int charge_mode_data;

  private int temperdata;
  private int ArrData;
  private int model;



    /**
     * Every language table is indexed the same way and must keep 21 entries: 0 rotate, 1 previous
     * page, 2 clear, 3 next page, 4–7 voltage, current, resistance and power labels, 8 charge
     * mode, 9 data group, 10–12 capacity, energy and time records, 13 cutoff current, 14
     * temperature, 15 brightness, 16 screen-off delay, 17 chart title, 18–19 chart legends, 20
     * unknown charge mode.
     */
    private String[] charr=new String[]{"屏幕翻转","上一页","当前组清零","下一页","电压值 : ","电流值 : ","阻抗值 : ","功率值 : ","充电模式 : ",
            "当前数据组:","    毫安时记录 : ","    毫瓦时记录 : ","    记录时间 : ","  截止电流 : ","温度 :","屏幕亮度 :","延时关屏 :","电压-电流曲线","电压曲线","电流曲线","unknown "};
    private String[] ruarr=new String[]{"ПОВЕРНУ ТЬ ЭКРАН","Пред Страница","ОЧИСТИТЬ ДАННЫЕ","СЛЕД СТРАН-ЦА","Напряж:","Ток        :","Сопрот :","Мощн   :","Зарядка :","Группа :   "," Емкость  Запись:"," Энергия  Запись:"," Время      Запись:","Остановка записи:","Темпр:","Откл через:","откл.экрана:","График Напряжение-Ток","Напряж "," Ток","  н/д     "};
    private String[] enarr=new String[]{"Rotate screen","Previous page","Clear    DATA ","Next     page ","Voltage : ","Current : ","Resis     : ","Power   : ","Charge : ","Data Group:","Capacity  Record:","Energy     Record:","Time        Record:","Stop Current:","Temp :","Brightness :","Screen Off :","Voltage-Current Graph","Voltage ","  Current","unknown "};
    private String[] plarr=new String[]{"OBRÓT EKRANU"," POPRZ. STRONA","CZYŚĆ DANE","NASTĘPNA STRONA","Napięcie:","Natęż.    :","Opór       :","MOC       :","Ładowanie:","Zbiór danych:","Pojemność Zapis:","Energia        Zapis:","Czas             Zapis:","Zatrzymaj przy:","Temp :","Jasności :"," Ekran wył. :","Napięcie-Aktualny wykres","Napięcie ","Natężenie","nieznane"};
    private String[] twarr=new String[]{"屏幕翻轉","上一頁","當前組清零","下一頁","電壓值 : ","電流值 : ","阻抗值 : ","功率值 : ","充電模式:","當前數據組:","    毫安時記錄 : ","    毫瓦時記錄 : ","    記錄時間 : ","  截止電流 : ","溫度 :","屏幕亮度 :","延時關屏 :","電壓-電流曲線","電壓曲線","電流曲線","unknown"};
    private String[] xbarr=new String[]{"GIRAR PANTALLA","En una  página","borrar datos","Pantalla Siguiente","Voltaje    :","Corriente:","Resist     :","Potencia:","Carga R:  ","Datos  :  ","Registro de capacidad:","Registro de energía : ","Registro de tiempo : ","Detener la corriente:","Temp:","Brillo :","Pant. Apa :","Graph Gráfico Voltaje-Corriente","Voltaje ","    Corriente","Desc      "};
    private String[] hiarr=new String[]{"न दशा बदले ","पिछला पृष्ठ","डेटा नकले ","अगला पज","  वोटेज    : ","  करटं     : ","  रेसतात  : ","  पावर     : ","चाज  : ","डेटा पु  :  ","    कैपेसट  रकॉड : ","    एनजे     रकॉड : ","    टाइम     रकॉड : ","   टॉप करटं : ","तापमान:","ाइटनसेलेवल :","ऑटो   न   :","वोटेज-करटं लेखाच ","  वोटेज ","       करटं ","पता नही     "};
    private String[] skarr=new String[]{"OTOČ\nLCD","Predošlá strana","VYMAŽ  DÁTA","ĎALŠIA STRANA","Napätie : ","Prúd      : ","Odpor    : ","Príkon   : ","Nabíjanie:","Skupina dát:","Kapacita záznam:","Energia    záznam:","Čas           záznam:","Zastav záznam pri:","Teplota:","Jas LCD:","Vypni LCD:","Napätie-Prúd graf","Napätie ","  Prúd","  N/A     "};
    private String[] lvarr=new String[]{"PAGRIEZT EKRĀNU","Iepriekšējā lapa","IZDZĒST DATUS","NĀKAMĀ LAPA","Sprieg    :","Strāva     :","Pretest   :","Jauda     :","lādē  :  ","Datu grupa:","Ietilpības ieraksts:","Enerģijas ieraksts:","Laika        ieraksts:","Izslēgšanās strāva:","Temp:","Brightness:","Ekrāns izsl:","sprieguma-strāvas grafiks","Voltage  "," strāva","nezināms"};
    private String[] jaarr=new String[]{"画面回転","前のページ","データ消去","次のページ","電圧値 : ","電流値 : ","抵抗値 : ","電力値 : ","充電方式 : ","Data Group:","    積算電流 : ","    積算電力 : ","    積算時間 : ","積算停止電流 : ","温度 : ","LCD明度 : ","LCDオフ:","電圧-電流グラフ","電圧     ","    電流"," 不明      "};
    private String[] dearr=new String[]{"Bildschi  rm Drehen","Vorherige Seite","Daten löschen","Nächste Seite","Voltage  :","Strom     :","Res         :","Leistung:","Ladung  :","Daten Gruppe:","Kapazitätsprotokoll:","Leistungsprotokoll  :","Zeitprotokoll             :","Abschalt Strom:","Temp:","Helligkeit:","Monitor Aus:","Spannung-Strom-Graph","Spannung","Strom","  N/A      "};
    private String[] duarr=new String[]{"ROTEER SCHERM","VOORGAANDE PAGINA","WIS DATA","VOLGENDE PAGINA","Voltage  :","Stroom   :"," Weerst   :","Verm.     :","Lading  :","Data groep:"," Lading  Opname:"," Energie Opname:"," Tijd        Opname:","Stop Stroom:","Temp:","Helderheid:","Scherm uit:","Spanning-Stroom grafiek","Spanning","Stroom","onbek.  "};
    private String[] koarr=new String[]{"화면 회전","이전 페이지","데이터 지우기","다음 페이지","전 압   : ","전 류   : ","저 항   : ","파 워   : ","충 전 : ","데이터 그룹:","    정전용량  기록 : ","    에너지      기록 : ","    시간          기록 : ","작동 중지 : ","온도:"," 밝 기  :","화면 꺼짐 :","전압-전류 그래프","전압     ","     전류","알수  없음    "};
    private String[] frarr=new String[]{"ROTATION ECRAN","PAGE PRECEDENTE","EFFACER LES DONNEES","PAGE SUIVANTE","Voltage:","Amp.    :","Résis.   :","Watt      :","Charge : ","Groupe :","Capacité    enregistrée:","Puissance enregistrée:","Démarrée  depuis:","Seuil limite d’arrêt:","Temp:","Luminosité:","écran Off:","Voltage-Ampérage Graph","Voltage ","  Ampérage"," inconnue  "};
    private String[] trarr=new String[]{"EKRANI DÖNDÜR","ÖNCEKİ SAYFA","VERİLERİ TEMİZLE","SONRAKİ SAYFA","Voltaj  : ","Akım   : ","Direnç : ","Güç     : ","Şarj : ","Veri Kaydı:","    Kapasite Kaydı:","    Enerji       Kaydı:","    Zaman    Kaydı:","Akımı Durdur:","Temp :","Parlaklık : ","Ekran  kapat :","Voltaj ve Akım Grafiği","Voltaj    ","   Akım","Bilinmeyen "};
    private String[] taarr=new String[]{"หมุนหน้ำจอ","กลับหน้ำเ","ลบข้อมูล","หน้ำต่อไป","โวลต์  : ","แอมป์ : ","พลัง    : ","โอมห์  : ","ชำร์จ  : ","กลุ่ม ข้อมูล:","   คำปำซิเตอร์ บันทึก : ","  พลังงำนที่ใช้ บันทึก : ","   เวลำ บันทึก : ","หยุด ตำมที่ตั้งค่ำแอมป์:","อุณหภูมิ : ","แสงสว่ำง : ","พักหน้ำจอ : ","โวลต์-แอมป์ กรำฟ","โวลต์     ","   แอมป์","ไม่ทรำบ     "};
    private String[] indarr=new String[]{"Putar Layar","Sebel\numnya","Bersihkan Data","Berik\nutnya","Voltage : ","Arus   : ","Resis   : ","Daya   : ","Chg : ","Grup Data:","  Kapasitas Direkam:","  Energi Direkam:","  Waktu Direkam:","  Arus Berhenti:","Suhu :","Kecerahan:","Layar Mati:","Grafik Tegangan-Arus","Tegangan ","Arus","tdk dikenal   "};
    private  String[] czarr=new String[]{"OTOČ OBRAZ","PŘEDCH. STRANA","VYMAŽ DATA","DALŠÍ  STRANA","Napětí : ","Proud  : ","Odpor  : ","Příkon : ","Nabíjení: ","Skupina dat: "," Záznam kapacity:"," Záznam   energie:"," Záznam        času:","Záznam ukončit:","Teplota:","Jas  obr.:","  Spořič:","Průběh napětí a proudu","Napětí  ","  Proud","N/A        "};
    /**
     * Points at whichever table is active; until onCreate picks one it holds 21 nulls, and it
     * keeps them if the stored language name matches no case.
     */
    private  String [] arr =new String[21];
    private int seti=0;
    private int seti1=0;
    /**
     * Defaults shown before the first frame arrives; mHandler overwrites both from every frame,
     * and the seek bars write them while dragged.
     */
    private  int backlightdata=5;
    private  int delayTimdata=9;
    private long firstTime = 0;
    private int temperData=0;
    private int temperData1=0;

    /**
     * Sample buffers of one entry per second, 86400 slots being one day; runnable writes slot
     * count, then increments count and wraps it to 0 at the end, after which older samples are
     * overwritten in place.
     */
    private int[] Uarr=new int[86400];
    private int[] Iarr=new int[86400];
    private  String []Timearr=new String[86400];
    private String []Datearr=new String[86400];
    private int []Usb1arr=new int[86400];
    private int []Usb2arr=new int[86400];
    private  int count=0;
   private LineData mLineData;
   private YAxis leftAxis; //左侧Y轴
   private YAxis rightAxis; //右侧Y轴
   private XAxis xAxis; //X轴
   /**
    * Holds only the placeholder voltage set built in setupChat; runnable builds its own local sets
    * each second.
    */
   private LineDataSet lineDataSet;

    Calendar cal;



    private long mExitTime;
    private boolean language_flage=false;
    private boolean language_flage_c=false;
    /**
     * Position of the active table in the order of the onCreate switch; only the value 1 is
     * tested, to choose a Cyrillic minute suffix.
     */
    private int language_count=0;
    /**
     * Screen-off delay that runnable last asked the meter to adopt during its check, compared with
     * the reported delayTimdata one recorded tick later.
     */
    private int getDelayTimdata_add=0;
    /**
     * Page number reported in frame bytes 126–127; runnable skips the delay check while it is 5
     * and the cutoff check while it is 2.
     */
    private  int page;
    /**
     * Counts runnable's recorded ticks (those with a nonzero voltage) and schedules the checks at
     * counts 2–3, 10–11, 12–13 and 20–21; nothing resets it, so each check runs once per fragment
     * instance.
     */
    private int hardware_count=0;
    private int hardware_v=0;
    /**
     * Number of frames in which the displayed current, in hundredths of an ampere, exceeded SetI;
     * it restarts from 0 at every tenth such frame.
     */
    private int hardware_t=0;
    /**
     * wrong_flag and wrong_flag1 record a mismatch in the first delay and cutoff checks; a second
     * mismatch in the later check, while the flag is still set, raises Wrong_flag_h.
     */
    private boolean wrong_flag=false;
    private boolean wrong_flag1=false;
    private boolean Wrong_flag_h=false;
    /**
     * Offset added to the voltage, current and power readings in mHandler; it stays 0 until
     * Wrong_flag_h is set and hardware_count passes j, after which each frame draws it from 0–599.
     */
    private int Wrong_num=0;
    Random rand = new Random();
    //随机数
    int j = rand.nextInt(720) + 60;

    /**
     * 接收活动结果请求码
     */
    private static final int REQUEST_CONNECT_DEVICE_SECURE = 1;
    private static final int REQUEST_CONNECT_DEVICE_INSECURE = 2;
    private static final int REQUEST_ENABLE_BT = 3;

    /**
     * seekBar sets the backlight, seekBar1 the screen-off delay and seek_setI the cutoff current;
     * all three are bound in onViewCreated and get their listeners in setupChat.
     */
    private SeekBar seekBar=null;
    private SeekBar seekBar1=null;
    private SeekBar seek_setI=null;
    /**
     * 会话消息列表
     */
    private ArrayAdapter<String> mConversationArrayAdapter;

    /**
     * 连接设备的名称
     */
    private String mConnectedDeviceName = null;


    /**
     * 蓝牙适配器
     */
    private BluetoothAdapter mBluetoothAdapter = null;


    /**
     * 用于蓝牙接连...
     */
    private BluetoothChatService mChatService = null;


    private StringBuffer mOutStringBuffer;


    /**
     * 创建时的操作
     *
     * @param savedInstanceState
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //接收来自activity的Menu事件
        setHasOptionsMenu(true);

        //下面是对时间做一个调整
        cal = Calendar.getInstance();
        cal.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));

        Locale curLocale = getResources().getConfiguration().locale;
        curLocale.getLanguage();
        // Language name saved by the language spinner listener; English is used when nothing has
        // been saved yet.
        SharedPreferences setting = this.getContext().getSharedPreferences("setting", Context.MODE_PRIVATE);
        String str = setting.getString("language", "English");



        // Case labels must equal both the strings the spinner listener saves and the data_list
        // entries; language_count follows the data_list order without its leading header item,
        // e.g. "Polski" is entry 3 and count 2.
        switch (str) {
            case "English":
                arr = enarr;
                language_count = 0;
                break;
            case "русский":
                arr = ruarr;
                language_count = 1;
                break;
            case "Polski":
                arr = plarr;
                language_count = 2;
                break;
            case "简体中文":
                arr = charr;
                language_count = 3;
                break;
            case "繁體中文":
                arr = twarr;
                language_count = 4;
                break;
            case "Español":
                arr = xbarr;
                language_count = 5;
                break;
            case "हिन्दी":
                arr = hiarr;
                language_count = 6;
                break;
            case "Slovenčina":
                arr = skarr;
                language_count = 7;
                break;
            case "日本語":
                arr = jaarr;
                language_count = 8;
                break;
            case "Deutsch":
                arr = dearr;
                language_count = 9;
                break;
            case "latviešu":
                arr = lvarr;
                language_count = 10;
                break;
            case "Nederlands":
                arr = duarr;
                language_count = 11;
                break;
            case "한국어":
                arr = koarr;
                language_count = 12;
                break;
            case "Français":
                arr = frarr;
                language_count = 13;
                break;
            case "ประเทศไทย":
                arr = taarr;
                language_count = 14;
                break;
            case "Türkiye":
                arr = trarr;
                language_count = 15;
                break;
            case "Indonesia":
                arr = indarr;
                language_count = 16;
                break;
            case "Čeština":
                arr = czarr;
                language_count = 17;
                break;


        }

            //获取本地适配器
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            //如果它是空的，那么就没有蓝牙功能啦...
            if (mBluetoothAdapter == null) {
                // Without an adapter the activity is closed, and the toast is shown before finish
                // so the user sees the reason.
                FragmentActivity activity = getActivity();
                Toast.makeText(activity, "Bluetooth is not available", Toast.LENGTH_LONG).show();
                activity.finish();
            }


    }



    /**
     * Set up the UI and background operations for chat.
     */
    @Override
    public void onStart() {
        super.onStart();

        //If BT is not on, request that it be enabled.
        //setupChat() will then be called during onActivityResult
        if (!mBluetoothAdapter.isEnabled()) {
            // While Bluetooth is off, setupChat is deferred to onActivityResult with
            // REQUEST_ENABLE_BT, where a refusal closes the activity.
            Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
            // Otherwise, setup the chat session
        } else {
            // The null check keeps setupChat from running again when the fragment restarts, since
            // each call registers the broadcast receiver and builds a new service.
            if (mChatService == null) setupChat();
        }


    }

    /**
     * 当它被销毁时
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        //Stop the Bluetooth chat serves
        if (mChatService != null) mChatService.stop();
    }

    /**
     * 当它重启
     */
    @Override
    public void onResume() {
        super.onResume();
        //Performing this check in onResume() covers the cases in which BT was not enabled during onStart(),
        //So we were paused to enable it ...
        // onResume() will be called when ACTION_REQUEST_ENABLE activity return


        if (mChatService != null) {
            // Listening restarts only from STATE_NONE, which covers returning from the
            // enable-Bluetooth prompt after setupChat has created the service.
            if (mChatService.getState() == BluetoothChatService.STATE_NONE) {
                // Start the Bluetooth chat services
                mChatService.start();

            }
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout supplies every view id that onViewCreated looks up.
        return inflater.inflate(R.layout.fragment_bluetooth_chat, container, false);
    }

    private List<String> data_list;
    private List<String> data_list2;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // 控件声明
        mspinner = (Spinner) view.findViewById(R.id.spinner);
        // Position 0 is a header; choosing it reaches the default case of the listener in
        // setupChat, which only refreshes labels from the current table.
        data_list=new ArrayList<String>();
        data_list.add("Language:");
        data_list.add("English");
        data_list.add("русский");
        data_list.add("Polski");
        data_list.add("简体中文");
        data_list.add("繁體中文");
        data_list.add("Español");
        data_list.add("हिन्दी");
        data_list.add("Slovenčina");
        data_list.add("日本語");
        data_list.add ( "Deutsch");
        data_list.add ( "latviešu");
        data_list.add ("Nederlands");
        data_list.add ("한국어");
        data_list.add ("Français");
        data_list.add ("ประเทศไทย");
        data_list.add ( "Türkiye");
        data_list.add ( "Indonesia");
        data_list.add ( "Čeština");
        arr_adapter= new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, data_list);
        arr_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mspinner.setAdapter(arr_adapter);
        //array menu
        mspinner2 = (Spinner) view.findViewById(R.id.spinner2);
        // Entries carry a trailing space that the listener in setupChat matches exactly, so both
        // must change together; the header item sends nothing.
        data_list2=new ArrayList<String>();
        data_list2.add("arr:");
        data_list2.add("0 ");
        data_list2.add("1 ");
        data_list2.add("2 ");
        data_list2.add("3 ");
        data_list2.add("4 ");
        data_list2.add("5 ");
        data_list2.add("6 ");
        data_list2.add("7 ");
        data_list2.add("8 ");
        data_list2.add("9 ");
        arr_adapter2= new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, data_list2);
        arr_adapter2.setDropDownViewResource(android.R.layout.simple_list_item_1);
        mspinner2.setAdapter(arr_adapter2);



        // Button labels come from arr, which onCreate has already chosen, so the table must be set
        // before the view is created.
        mNextButton = (Button) view.findViewById(R.id.buttonNext);
        mNextButton.setText(arr[3]);


        mRotateButton = (Button) view.findViewById(R.id.buttonRotate);
        mRotateButton.setText(arr[0]);


        mGroupButton = (Button) view.findViewById(R.id.buttonGroup);
        mGroupButton.setText(arr[1]);


        mClearButton = (Button) view.findViewById(R.id.buttonClear);
        mClearButton.setText(arr[2]);


        mblueetoothbutton = (Button) view.findViewById(R.id.bluetoothbutton);
        mhelpbutton = (Button) view.findViewById(R.id.helpbutton);
        mfilebutton = (Button) view.findViewById(R.id.filebutton);






        Udis = (TextView) view.findViewById(R.id.textViewUdata);
        Idis = (TextView) view.findViewById(R.id.textViewIdata);
        Pdis = (TextView) view.findViewById(R.id.textViewPdata);
        Rdis = (TextView) view.findViewById(R.id.textViewRdata);

        textViewU = (TextView) view.findViewById(R.id.textViewU);
        textViewU.setText(arr[4]);
        textviewI= (TextView) view.findViewById(R.id.textViewI);
        textviewI.setText(arr[5]);
        textViewR= (TextView) view.findViewById(R.id.textViewR);
        textViewR.setText(arr[6]);
        textviewP= (TextView) view.findViewById(R.id.textViewP);
        textviewP.setText(arr[7]);
        recordmAH = (TextView) view.findViewById(R.id.recordmAH);
        recordmAH.setText(arr[10]);

        recordmWH = (TextView) view.findViewById(R.id.recordmWH);
        recordmWH.setText(arr[11]);

        textViewTime = (TextView) view.findViewById(R.id.textViewTime);
        textViewTime.setText(arr[12]);

        textViewseti = (TextView) view.findViewById(R.id.textViewseti);
        textViewseti.setText(arr[13]);

        temper1 = (TextView) view.findViewById(R.id.temper1);
        temper1.setText(""+arr[14]);

        temper2 = (TextView) view.findViewById(R.id.temper2);
        // Shows the initial zeros until the first frame supplies Celsius and Fahrenheit values.
        temper2.setText(temperData + "℃/" + temperData1 + "℉");

        charge_mode_name = (TextView) view.findViewById(R.id.charge_mode_name);
        charge_mode_name.setText(arr[8]);
        textViewArr = (TextView) view.findViewById(R.id.textViewArr);
        textViewArr.setText(arr[9]);


        textViewcurve = (TextView) view.findViewById(R.id.textViewcurve);
        textViewcurve.setText(arr[17]);
        voltage = (TextView) view.findViewById(R.id.voltage);
        voltage.setText(arr[18]);
        current = (TextView) view.findViewById(R.id.current);
        current.setText(arr[19]);


        SetIdis = (TextView) view.findViewById(R.id.textViewSetI);

        Tdis = (TextView) view.findViewById(R.id.textViewMdata);
        Arrdis= (TextView) view.findViewById(R.id.textViewArrdata);
        Usb1dis=(TextView) view.findViewById(R.id.usb1_value);
        Usb2dis=(TextView) view.findViewById(R.id.usb2_value);

        mAHdis=(TextView) view.findViewById(R.id.mAH);
        mWHdis=(TextView) view.findViewById(R.id.mWH);
        re_mAhdis=(TextView) view.findViewById(R.id.value_mAh);
        re_mWhdis= (TextView) view.findViewById(R.id.value_mWh);

        ChargeModeDis=(TextView) view.findViewById(R.id.charge_mode);
        ChargeModeDis.setText(arr[20]);

        seekBar=(SeekBar)  view.findViewById(R.id.seek1);
        tv1=(TextView)  view.findViewById(R.id.id_tv1);
        tv2=(TextView)  view.findViewById(R.id.id_tv2);
        // The seek bars start at the defaults 5 and 9; mHandler resyncs them with the meter during
        // the first two recorded samples.
        tv1.setText(""+backlightdata);
        tv2.setText(""+arr[15]);
        seekBar.setProgress(backlightdata);

        seekBar1=(SeekBar)  view.findViewById(R.id.seek2);
        tv3=(TextView)  view.findViewById(R.id.id_tv3);
        // Index 1 of the tables is Russian, so only that language gets its own minute suffix.
        tv3.setText(delayTimdata +(language_count == 1 ? " м" : " min"));
        tv4=(TextView)  view.findViewById(R.id.id_tv4);
        tv4.setText(""+arr[16]);
        seek_setI=(SeekBar)  view.findViewById(R.id.seek_setI);



        mLineChart = (LineChart) view.findViewById(R.id.lineChart);
        mLineChart.animateX(1000);
        mLineChart.setScaleYEnabled(false); // 只能缩放x轴
        mLineChart.setScaleXEnabled(true);
        mLineChart.setPinchZoom(true);
        mLineChart.setMaxVisibleValueCount(60);
        mLineChart.invalidate();
        mLineChart.setDescription(null);

        xAxis=mLineChart.getXAxis();

        //设置X轴轴线宽度
        xAxis.setAxisLineWidth(1f);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setGranularity(1f); //间隔区域
        xAxis.setAvoidFirstLastClipping(false);

        //设置X轴网格
        xAxis.setTextColor(Color.WHITE);
        xAxis.setAvoidFirstLastClipping(false);

        xAxis.enableGridDashedLine(5f, 5f, 0f);
        // Each chart x value is a sample index, one per second from runnable, so it is printed as
        // whole seconds, e.g. 12.0 becomes "12s".
        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {

                DecimalFormat df = new DecimalFormat("0");
                return df.format(value) + "s";
            }
        });

        //设置左侧Y轴
        leftAxis=mLineChart.getAxisLeft();
        // The left axis is fixed at 0–25 V because runnable plots millivolts divided by 1000;
        // higher voltages fall outside the visible range.
        leftAxis.setAxisMaxValue(25f);
        leftAxis.setAxisMinValue(0f);
        leftAxis.setLabelCount(5);
        leftAxis.enableGridDashedLine(10f, 10f, 0f); //虚线
        leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        leftAxis.setTextColor(Color.WHITE);
        leftAxis.setDrawGridLines(true);
        leftAxis.setGranularityEnabled(true);
        // Three decimals match the millivolt resolution of the readings, e.g. 12.5 prints as
        // "12.500V".
        leftAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {

                DecimalFormat df = new DecimalFormat("0.000");
                return df.format(value) + "V";
            }
        });

        //设置右侧Y轴
        rightAxis=mLineChart.getAxisRight();
        rightAxis.setTextColor(Color.WHITE);
        rightAxis.setLabelCount(5);
        rightAxis.setAxisMaxValue(5f);
        rightAxis.setAxisMinValue(0f);
        rightAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        rightAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {

                // Four decimals match the 0.1 mA steps of the readings, e.g. 1.25 prints as
                // "1.2500A".
                DecimalFormat df = new DecimalFormat("0.0000");
                return df.format(value) + "A";
            }
        });


    }


    /**
     * 各种监听器和处理程序初始化
     */
    private void setupChat() {

        Log.d(TAG, "setupChat()");
        // Registers the Bluetooth state receiver on the activity; every call of setupChat
        // registers it again.
        regiestBroast();

        // Initialize the array adapter for the conversation thread
        mConversationArrayAdapter = new ArrayAdapter<>(getActivity(), R.layout.message);

        // mNextButton, mRotateButton and mGroupButton each send one command (f1, f2, f3) and
        // switch to a pressed colour; runnable restores the normal colours on its next tick with a
        // nonzero voltage.
        mNextButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // getView is null once the view is destroyed, so no command is sent from a
                // fragment without a view.
                View view=getView();
                if (null != view) {
                    mNextButton.setBackgroundResource(R.drawable.button_green2);
                    mNextButton.setTextColor(Color.BLACK);
                    String message = "f1";
                    sendMessage(message);
                }
            }
        });


        mRotateButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                View view=getView();
                if (null != view) {
                    mRotateButton.setBackgroundResource(R.drawable.button_yellow2);
                    mRotateButton.setTextColor(Color.BLACK);
                    String message = "f2";
                    sendMessage(message);
                }
            }
        });


        mGroupButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                View view=getView();
                if (null != view) {
                    mGroupButton.setBackgroundResource(R.drawable.button_bl2);
                    mGroupButton.setTextColor(Color.BLACK);
                    String message = "f3";
                    sendMessage(message);


                }
            }
        });



        // Clearing needs confirmation: the "OK" button, registered as the negative button, is the
        // only one that sends f4, and "Cancel" just closes the dialog.
        mClearButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                View view=getView();
                if (null != view) {
                    mClearButton.setBackgroundResource(R.drawable.button_org2);
                    mClearButton.setTextColor(Color.BLACK);
                    AlertDialog.Builder builderen=new AlertDialog.Builder(getActivity()).setTitle( "Confirm the data cleared ?").
                            setNegativeButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    String message = "f4";
                                    sendMessage(message);
                                }
                            })
                            .setPositiveButton("Cancel",null);
                    AlertDialog dialogen=builderen.create();
                    dialogen.show();
                    Window window = dialogen.getWindow();
                    WindowManager.LayoutParams lp=window.getAttributes();
                    window.setAttributes(lp);
                    // 设置view控件
                    dialogen.setView(view, 0 , 0, 0, 0);
                }
            }
        });


        // setSelection runs before the listener is attached, so it cannot itself trigger a
        // language change.
        mspinner.setSelection(0,true);
        mspinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {

                // The chosen entry's text drives the switch, so each case must equal a data_list
                // entry; commit() writes the choice synchronously, so onCreate finds it on the
                // next launch.
                String language_flag=   arr_adapter.getItem(position);
                SharedPreferences setting = getContext().getSharedPreferences("setting", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = setting.edit();

                switch (language_flag)
                {
                    case "English":
                        language_count=0;
                        arr=enarr;
                        editor.putString("language","English").commit();
                        mspinner.setBackgroundResource( R.drawable.ic_english);
                        break;
                    case "русский":
                        language_count=1;
                        arr=ruarr;
                         editor.putString("language","русский").commit();
                        mspinner.setBackgroundResource( R.drawable.ic_russian);
                        break;
                    case "Polski":
                        language_count=2;
                        arr=plarr;
                         editor.putString("language","Polski").commit();
                        mspinner.setBackgroundResource( R.drawable.ic_polish);
                        break;
                    case "简体中文":
                        language_count=3;
                        arr=charr;
                        editor.putString("language","简体中文").commit();
                        mspinner.setBackgroundResource( R.drawable.ic_china);
                        break;
                    case "繁體中文":
                        language_count=4;
                        arr=twarr;
                        editor.putString("language","繁體中文").commit();
                        mspinner.setBackgroundResource( R.drawable.ic_china_tw);
                        break;
                    case "Español":
                        language_count=5;
                        arr=xbarr;
                        editor.putString("language","Español").commit();
                        mspinner.setBackgroundResource( R.drawable.ic_spanish);
                        break;
                    case "हिन्दी":
                        language_count=6;
                        arr=hiarr;
                        editor.putString("language","हिन्दी").commit();
                        mspinner.setBackgroundResource( R.drawable.ic_hindi);
                        break;
                    case"Slovenčina":
                        language_count=7;
                        arr=skarr;
                        editor.putString("language","Slovenčina").commit();
                        mspinner.setBackgroundResource( R.drawable.ic_slovencina);
                        break;
                    case"日本語":
                        language_count=8;
                        arr=jaarr;
                        editor.putString("language","日本語").commit();
                        mspinner.setBackgroundResource( R.drawable.ic_japanese);
                        break;
                    case"Deutsch":
                        language_count=9;
                        arr=dearr;
                        editor.putString("language","Deutsch").commit();
                        mspinner.setBackgroundResource( R.drawable.ic_german);
                        break;
                    case"latviešu":
                        language_count=10;
                        arr=lvarr;
                        editor.putString("language","latviešu").commit();
                        mspinner.setBackgroundResource( R.drawable.ic_latviesu);
                        break;
                    case"Nederlands":
                        language_count=11;
                        arr=duarr;
                        editor.putString("language","Nederlands").commit();
                        mspinner.setBackgroundResource( R.drawable.ic_dutch);
                        break;
                    case"한국어":
                        language_count=12;
                        arr=koarr;
                        editor.putString("language","한국어").commit();
                        mspinner.setBackgroundResource( R.drawable.ic_korea);
                        break;
                    case"Français":
                        language_count=13;
                        arr=frarr;
                        editor.putString("language","Français").commit();
                        mspinner.setBackgroundResource( R.drawable.ic_france);
                        break;
                    case"ประเทศไทย":
                        language_count=14;
                        arr=taarr;
                        editor.putString("language","ประเทศไทย").commit();
                        mspinner.setBackgroundResource( R.drawable.ic_thai);
                        break;
                    case"Türkiye":
                        language_count=15;
                        arr=trarr;
                        editor.putString("language","Türkiye").commit();
                        mspinner.setBackgroundResource( R.drawable.ic_turkey);
                        break;
                    case"Indonesia":
                        language_count=16;
                        arr=indarr;
                        editor.putString("language","Indonesia").commit();
                        mspinner.setBackgroundResource( R.drawable.ic_indonesian);
                        break;
                    case"Čeština":
                        language_count=17;
                        arr=czarr;
                        editor.putString("language","Čeština").commit();
                        mspinner.setBackgroundResource( R.drawable.ic_chech);
                        break;
                    // Reached for the header item; arr keeps its current table, and the relabeling
                    // below just repeats the same texts.
                    default:
                }
                // Every label bound in onViewCreated is refreshed from the new table, so a label
                // added there must also be added here.
                textViewU.setText(arr[4]);
                textviewI.setText(arr[5]);
                textViewR.setText(arr[6]);
                textviewP.setText(arr[7]);
                recordmAH.setText(arr[10]);

                recordmWH.setText(arr[11]);

                textViewTime.setText(arr[12]);

                textViewseti.setText(arr[13]);

                temper1.setText(arr[14]+"");
                charge_mode_name.setText(arr[8]);
                textViewArr.setText(arr[9]);


                textViewcurve.setText(arr[17]);
                voltage.setText(arr[18]);
                current.setText(arr[19]);

                mNextButton.setText(arr[3]);
                mRotateButton.setText(arr[0]);
                mGroupButton.setText(arr[1]);
                mClearButton.setText(arr[2]);
                tv2.setText(""+arr[15]);
                tv4.setText(""+arr[16]);

                // Only code 0 has a translated text; the other codes show fixed names, and codes
                // above 8 leave the old label.
                switch (charge_mode_data) {
                    case 0:ChargeModeDis.setText((arr[20]));
                        break;
                    case 1:ChargeModeDis.setText("QC2.0    ");
                        break;
                    case 2:ChargeModeDis.setText("QC3.0    ");
                        break;
                    case 3:ChargeModeDis.setText("Apple2.4A");
                        break;
                    case 4:ChargeModeDis.setText("Apple2.1A");
                        break;
                    case 5:ChargeModeDis.setText("Apple1.0A");
                        break;
                    case 6:ChargeModeDis.setText("Apple0.5A");
                        break;
                    case 7:ChargeModeDis.setText("DCP1.5A  ");
                        break;
                    case 8:ChargeModeDis.setText("samsung   ");
                        break;
                }
                // Uses the Cyrillic suffix when language_count is 1 and " min" otherwise.
                tv3.setText(delayTimdata+(language_count==1?" м":" min"));
            }

            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        mspinner2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Commands are "A" followed by the group digit, e.g. picking "3 " sends "A3"; the
                // header item matches no case, so nothing is sent.
                String message="A";
               String group_flag=   arr_adapter2.getItem(position);
                switch (group_flag)
                {
                    case "0 ":
                        message+="0";
                        sendMessage(message);
                        break;
                    case "1 ":
                        message+="1";
                        sendMessage(message);
                        break;
                    case "2 ":
                        message+="2";
                        sendMessage(message);
                        break;
                    case "3 ":
                        message+="3";
                        sendMessage(message);
                        break;
                    case "4 ":
                        message+="4";
                        sendMessage(message);
                        break;
                    case "5 ":
                        message+="5";
                        sendMessage(message);
                        break;
                    case "6 ":
                        message+="6";
                        sendMessage(message);
                        break;
                    case "7 ":
                        message+="7";
                        sendMessage(message);
                        break;
                    case "8 ":
                        message+="8";
                        sendMessage(message);
                        break;
                    case "9 ":
                        message+="9";
                        sendMessage(message);
                        break;
                    default:
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });


        mblueetoothbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                View view=getView();
                if (null != view) {

                    // Opens the device picker; its result comes back to onActivityResult with the
                    // secure request code and leads to connectDevice.
                    Intent serverIntent = new Intent(getActivity(), DeviceListActivity.class);
                    startActivityForResult(serverIntent, REQUEST_CONNECT_DEVICE_SECURE);
                }
            }
        });


        mfilebutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View view=getView();
                if (null != view) {
                    // Exports the recorded samples; Btn_createExcel does not use its View
                    // argument, so null is passed.
                    Btn_createExcel(null );

                }
            }
        });

        mhelpbutton.setOnClickListener(new View.OnClickListener()  {
            @Override
            public void onClick(View v) {
                    View view=getView();
                    if (null != view) {
                        {
                            // Fixed credits text for the help dialog; its second button opens a
                            // shop page in whichever app handles ACTION_VIEW.
                            String version1="Version:2.2.0"+"\n\n"+"Appreciating for the "+"\n"+"following friends help:"+"\n\n"+"Alex Sample-IN"+"\n"+"Boris Sample-RU"+"\n"+"Chris Sample-UK"+"\n"+"Dana Sample-SK"+"\n"+"Erik Sample-DE"+"\n"+"Filip Sample-LV"+"\n"+"Gen Sample-JP"+"\n"+"Hana Sample-PL"+"\n"+"Ivan Sample-ES"+"\n"+"Jon Sample-ES"+"\n"+"Karl Sample-NL"+"\n"+"Lee Sample-KO"+"\n"+"Marc Sample-FR"+"\n"+"Niran Sample-TH"+"\n"+"Omar Sample-TD"+"\n"+"Pat Sample-TR"+"\n"+"Quinn Sample-CZ";
                            android.app.AlertDialog.Builder builderen=new android.app.AlertDialog.Builder(getActivity())
                                    .setIcon( R.drawable.logo)
                                    .setTitle(R.string.app_exit2)
                                    .setMessage(version1)
                                    .setPositiveButton("OK",null)
                                    .setNegativeButton("Shop Page", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                        Intent intent = new Intent();        //Intent就是我们想要执行的动作
                                        intent.setAction("android.intent.action.VIEW");    //设置动作
                                        Uri content_url = Uri.parse("https://shop.example/store");   //设置内容地址
                                        intent.setData(content_url);  //将内容地址给intent
                                        startActivity(intent);   //执行意图
                                    }
                                    } );
                                    AlertDialog dialogen=builderen.create();
                            dialogen.show();
                            Window window = dialogen.getWindow();
                            WindowManager.LayoutParams p = window.getAttributes();  //获取对话框当前的参数值
                            // Width 920 and height 1000 are window pixels, applied to the dialog
                            // after show().
                            p.width=920;
                            p.height=1000;
                            window.setAttributes(p);
                            // 设置view控件
                            dialogen.setView(view, 0 , 0, 0, 0);

                        }
                    }
                }
        });


        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // Progress is only stored while dragging; the command is sent once, when the
                // finger lifts.
                backlightdata=progress;

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                View view=getView();
                if (null != view)
                {
                    tv1.setText(""+backlightdata);

                    // Sends "D" plus the level in decimal, e.g. level 3 gives "D3".
                    String message="D"+backlightdata;
                    sendMessage(message);
                    seekBar.setProgress( backlightdata );
                }
            }
        });

        seekBar1.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                delayTimdata=progress;

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                View view=getView();
                if (null != view)
                {
                    tv3.setText(language_count==1?delayTimdata+" м":delayTimdata+"min");

                    // Sends "E" plus the delay in decimal, e.g. 4 gives "E4"; runnable's delay
                    // check uses the same command.
                    String message="E"+delayTimdata;
                    sendMessage(message);
                    seekBar1.setProgress(delayTimdata);
                }
            }
        });
        seek_setI.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // SetI_seek is modified while encoding below, so SetI_seek1 keeps the unchanged
                // progress for the label and the seek bar.
                SetI_seek=progress;
                SetI_seek1=progress;

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                View view=getView();
                if (null != view)
                {     String massage="";
                    // Encodes the cutoff, in hundredths of an ampere, as one lowercase hex digit
                    // after a prefix: 0–15 use "B" (10 gives "Ba"), 16–30 use "C" with 16
                    // subtracted (25 gives "C9"), and anything above 30 is sent as "B0"; the three
                    // cases leave massage non-empty.
                    if (SetI_seek < 16) {
                        massage = "B" + Integer.toHexString(SetI_seek);
                    }

                    if (SetI_seek >=16&& SetI_seek<=30) {
                        SetI_seek=SetI_seek-16;
                        massage = "C" + Integer.toHexString(SetI_seek);
                    }
                    if (SetI_seek > 30) {
                        SetI_seek=0;
                        massage = "B" + Integer.toHexString(SetI_seek);
                    }

                    sendMessage(massage);

                    // Puts the slider back on its unencoded value after sending.
                    seek_setI.setProgress(SetI_seek1);
                    // The label shows the slider value in amperes, e.g. 25 becomes "0.25A"; %.2f
                    // uses the default locale's decimal separator.
                    SetIdis.setText(String.format("%.2f", SetI_seek1 / 100.0)+"A");
                }
            }
        });




        // Every gesture callback is empty; zooming and panning are left to the chart's own
        // handling.
        mLineChart.setOnChartGestureListener(new OnChartGestureListener() {
            @Override
            public void onChartGestureStart(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {

            }

            @Override
            public void onChartGestureEnd(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {


            }

            @Override
            public void onChartLongPressed(MotionEvent me) {

            }

            @Override
            public void onChartDoubleTapped(MotionEvent me) {

            }

            @Override
            public void onChartSingleTapped(MotionEvent me) {

            }

            @Override
            public void onChartFling(MotionEvent me1, MotionEvent me2, float velocityX, float velocityY) {

            }

            @Override
            public void onChartScale(MotionEvent me, float scaleX, float scaleY) {

            }

            @Override
            public void onChartTranslate(MotionEvent me, float dX, float dY) {

            }
        });

        // Initialize the BluetoothChatService to perform bluetooth connections
        mChatService = new BluetoothChatService(getActivity(), mHandler);

        // Initialize the buffer for outgoing messages
        mOutStringBuffer = new StringBuffer("");




        // Six zero points per series at x 0 to 5 give the chart both data sets before the first
        // sample; runnable replaces the whole LineData on each recorded tick.
        ArrayList<Entry> yValue = new ArrayList<>();
        for (int i =0;i<=5;i++)
        {

            yValue.add(new Entry(i, 0));
        }
        lineDataSet =new LineDataSet(yValue,"电压显示");
        lineDataSet.setColor(Color.GREEN);
        lineDataSet.setDrawCircleHole(false);
        lineDataSet.setDrawCircles(false);
        lineDataSet.setDrawCircleHole(false);

        ArrayList<Entry> yValue2 = new ArrayList<>();
        for (int i =0;i<=5;i++)
        {

            yValue2.add(new Entry(i, 0));
        }
        LineDataSet lineDataSet2 = new LineDataSet(yValue2,"电流显示");
        lineDataSet2.setColor(Color. RED);
        lineDataSet2.setDrawCircleHole(false);
        lineDataSet2.setDrawCircles(false);

        mLineData=new LineData();
        mLineData.addDataSet(lineDataSet );
        mLineData.addDataSet(lineDataSet2 );
        mLineData.setDrawValues(false);
        mLineChart.setData( mLineData);




    }
    /**
     * Writes every recorded array through MyExcel to one spreadsheet file at a fixed
     * external-storage path and reports the outcome with a toast.
     */
    public void Btn_createExcel(View xls)
    {
        try
        {
            // All 86400 slots of every array are passed to the writer, including ones never
            // filled.
            MyExcel excel = new MyExcel("/mnt/sdcard/UM25C.xls");
            // open comes before WriteData, and the finally block closes the file whatever
            // WriteData does.
            excel.open();
            try {
                excel.WriteData( Uarr, Iarr, Timearr, Datearr , Usb1arr,Usb2arr);
            } finally {
                excel.close();
            }
        }
        catch(Exception e)
        {
            // Any failure, including a file that cannot be created, is reported with the exception
            // text and ends the method before the existence check.
            Toast.makeText(getContext(),"Exception:"+e.toString(),Toast.LENGTH_SHORT).show();
            return;
        }
        // The existence check only shows that a file is at the path, which may also be one left
        // from an earlier export.
        File file = new File("/mnt/sdcard/UM25C.xls");
        if (file.exists())
            Toast.makeText(getContext(),"UM25C.xls generated successfully",Toast.LENGTH_SHORT).show();
        else
            Toast.makeText(getContext(),"UM25C.xls Generated unsuccessfully",Toast.LENGTH_SHORT).show();

    }

    /**
     * Sends a message.
     *
     * @param message A string of text to send.
     */
    private void sendMessage(String message) {
        // Check that we're actually connected before trying anything
        if (mChatService.getState() != BluetoothChatService.STATE_CONNECTED) {
            // Every command path passes through here, so commands issued while not connected are
            // dropped with a toast, not queued.
            Toast.makeText(getActivity(), R.string.not_connected, Toast.LENGTH_SHORT).show();
            return;
        }

        // Check that there's actually something to send
        if (message.length() > 0) {
            // Get the message bytes and tell the BluetoothChatService to write
            byte[] send = message.getBytes();
            // getBytes uses the platform default charset; the commands built here are ASCII only,
            // one byte per character, e.g. "Ba" is two bytes.
            mChatService.write(send);

            // Reset out string buffer to zero
            mOutStringBuffer.setLength(0);

        }
    }



    /**
     * 设置连接状态的Activity
     *
     * @param resId 连接状态字符串的资源ID
     */
    private void setStatus(int resId) {
        // Returns without effect when the fragment is detached or the activity has no framework
        // action bar, so status text may simply not appear.
        FragmentActivity activity = getActivity();
        if (null == activity) {
            return;
        }
        final ActionBar actionBar = activity.getActionBar();
        if (null == actionBar) {
            return;
        }
        actionBar.setSubtitle(resId);
    }

    /**
     * 设置连接状态的Activity
     *
     * @param subTitle 连接状态
     */
    private void setStatus(CharSequence subTitle) {
        // Same as the resource overload but with ready-made text, used for the connected title
        // that includes the device name.
        FragmentActivity activity = getActivity();
        if (null == activity) {
            return;
        }
        final ActionBar actionBar = activity.getActionBar();
        if (null == actionBar) {
            return;
        }
        actionBar.setSubtitle(subTitle);
    }

    /**
     * The action listener for the EditText widget, to listen for the return key
     */
    private TextView.OnEditorActionListener mWriteListener
            = new TextView.OnEditorActionListener() {
        public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
            // If the action is a key-up event on the return key, send the message
            if (actionId == EditorInfo.IME_NULL && event.getAction() == KeyEvent.ACTION_UP) {
                String message = view.getText().toString();
                sendMessage(message);
            }
            return true;
        }
    };


    /**
     * Overwrites a fixed file on external storage with str and one line break, since FileWriter
     * without append truncates earlier content; I/O errors are only printed.
     */
    public static void bufferSave(String str) {
        try {
            FileWriter fw = new FileWriter("/mnt/sdcard/test");
            BufferedWriter bfw = new BufferedWriter(fw);
            bfw.write(str);
            bfw.newLine();
            bfw.flush();
            bfw.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void bufferRead() {
        try {
            FileReader fr = new FileReader("Buffered.txt");
            BufferedReader bfr = new BufferedReader(fr);
            bfr.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 接收被设备改变的状态的广播的接受者
     */
    private BroadcastReceiver stateChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // MIN_VALUE is the default returned when the intent lacks EXTRA_STATE; only that case
            // shows a toast, and every real state value falls through the switch.
            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, Integer.MIN_VALUE);
            switch (state) {
                // 未带状态值时
                case Integer.MIN_VALUE:
                    Toast.makeText(getActivity(), R.string.app_exit, Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };

    /**
     * 注册蓝牙状态改变时的广播接收器
     */
    private void regiestBroast() {
        // Listens for ACTION_STATE_CHANGED broadcasts through the activity's context.
        IntentFilter connectedFilter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        getActivity().registerReceiver(stateChangeReceiver, connectedFilter);
    }


    /**
     * Turns pairs of uppercase hex digits into bytes and decodes them with the default charset,
     * e.g. "4142" gives bytes 0x41 0x42 and so "AB"; an odd trailing digit is dropped by the
     * length / 2 sizing.
     */
    public static String hexStr2Str(String hexStr) {
        String str = "0123456789ABCDEF";
        char[] hexs = hexStr.toCharArray();
        byte[] bytes = new byte[hexStr.length() / 2];
        int n;

        for (int i = 0; i < bytes.length; i++) {
            // Only digits 0–9 and uppercase A–F are found; any other character gives -1 from
            // indexOf and so a different byte value rather than an error.
            n = str.indexOf(hexs[2 * i]) * 16;
            n += str.indexOf(hexs[2 * i + 1]);
            bytes[i] = (byte) (n & 0xff);
        }
        return new String(bytes);
    }

    /**
     * Formats each byte as two uppercase hex digits and a space; %02X prints a negative byte as
     * its unsigned value, so {0x0A, (byte)0xFF} gives "0A FF " with a trailing space.
     */
    public String bytes2String(byte[] b) {
        String getString = "";

        for (int i = 0; i < b.length; i++) {
            getString += String.format("%02X", b[i]);
            getString += (" ");
        }
        return getString;
    }





    /**
     * 每秒向设备请求数据并更新图表
     */
    Handler handler = new Handler();
    /**
     * Polling loop that runs on the handler's thread; mHandler starts it on STATE_CONNECTED and
     * removes it on STATE_NONE or STATE_LISTEN.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            String message = "f0";
            sendMessage(message);
            // Rescheduling happens before any other work, so the loop continues even on ticks that
            // record nothing.
            handler.postDelayed(this, 1000);
            // Recording needs a nonzero voltage in the last decoded frame, so ticks before the
            // first frame leave count, hardware_count and the chart unchanged.
            if (Udata != 0) {
                // Restores the normal button colours after the pressed colours set by the click
                // handlers.
                mNextButton.setBackgroundResource(R.drawable.button_green1);
                mNextButton.setTextColor(Color.GREEN);

                mRotateButton.setBackgroundResource(R.drawable.button_yellow1);
                mRotateButton.setTextColor(mRotateButton.getResources().getColor(R.color.lightyellow));

                mGroupButton.setBackgroundResource(R.drawable.button_bl1);
                mGroupButton.setTextColor(Color.CYAN);

                mClearButton.setBackgroundResource(R.drawable.button_org1);
                mClearButton.setTextColor(mClearButton.getResources().getColor(R.color.orange));

                // Stores the displayed, range-checked values, not the raw ones, so a rejected
                // reading repeats the previous sample.
                Uarr[count]=Udata_temp;
                Iarr[count]=Idata_temp;
                Usb1arr[count]=Usb1data;
                Usb2arr[count]=Usb2data;

                // Time and date use the device's default time zone and are taken when the tick
                // runs, not when the frame arrived.
                SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");

                Date curDate = new Date(System.currentTimeMillis());//获取当前时间
                String str = formatter.format(curDate);
                Timearr[count]=str;

                SimpleDateFormat formatter1 = new SimpleDateFormat("yyyy-MM-dd");

                Date curDate1 = new Date(System.currentTimeMillis());//获取当前时间
                String str1 = formatter1.format(curDate1);
                Datearr[count]=str1;


                // The whole series from 0 to count is rebuilt each tick, so the work grows with
                // count up to 86400 points per series; after count wraps, only the slots up to the
                // new count are drawn.
                ArrayList<Entry> yValue = new ArrayList<>();
                ArrayList<Entry> yValue2 = new ArrayList<>();
                for (int i =0;i<=count;i++)
                {

                    // Millivolts become volts and 0.1 mA steps become amperes, e.g. 5123 gives
                    // 5.123 V and 12345 gives 1.2345 A.
                    yValue.add(new Entry(i, Uarr[i]/1000f));
                    yValue2.add(new Entry(i, Iarr[i]/10000f));
                }
                // This local hides the field of the same name, which keeps the placeholder set
                // from setupChat.
                LineDataSet lineDataSet =new LineDataSet(yValue,"电压显示");
                lineDataSet.setMode(LineDataSet.Mode.CUBIC_BEZIER); //设置平滑曲线
                lineDataSet.setCubicIntensity(0.2f);
                lineDataSet.setColor(Color.GREEN);
                lineDataSet.setDrawCircleHole(false);
                lineDataSet.setDrawCircles(false);
                lineDataSet.setValueTextColor(Color.MAGENTA);

                LineDataSet lineDataSet2 = new LineDataSet(yValue2,"电流显示");
                lineDataSet2.setMode(LineDataSet.Mode.CUBIC_BEZIER); //设置平滑曲线
                lineDataSet2.setCubicIntensity(0.2f);
                lineDataSet2.setColor(Color. RED);
                lineDataSet2.setValueTextColor(Color. GREEN);
                // Binds current to the right axis, so it uses the 0–5 A scale instead of the
                // voltage scale.
                lineDataSet2.setAxisDependency(YAxis.AxisDependency.RIGHT);
                lineDataSet2.setDrawCircleHole(false);
                lineDataSet2.setDrawCircles(false);


                mLineData=new LineData();
                mLineData.addDataSet(lineDataSet );
                mLineData.addDataSet(lineDataSet2 );
                mLineData.setDrawValues(false);

                // Keeps at least five samples visible and moves the left edge of the view to count
                // - 2, e.g. to x 38 when count is 40.
                mLineChart.setVisibleXRangeMinimum(5);
                mLineChart.setScaleXEnabled(true);
                mLineChart.setData( mLineData);
                mLineChart.moveViewToX(count-2);
                mLineChart.invalidate();


                // The delay check runs only when the meter is not on page 5. At hardware_count 2
                // and 10 it asks for delay + 1, with 9 wrapping to 0, and one recorded tick later
                // it expects the meter to report that value. For delay 4 it sends "E5", then, on
                // seeing 5, sends "E4" to restore the setting.
                if (page!=5){

                    if (hardware_count==10){
                        if (delayTimdata==9)
                            getDelayTimdata_add=0;
                        else
                            getDelayTimdata_add=delayTimdata+1;
                        String massage = "E"+getDelayTimdata_add;
                        sendMessage(massage);
                    }
                    // Second delay check: a match restores the old delay and clears wrong_flag; a
                    // mismatch while the first check had also failed sets Wrong_flag_h.
                    if (hardware_count==11){

                        if (getDelayTimdata_add==delayTimdata) {
                            if (delayTimdata == 0)
                                getDelayTimdata_add = 9;
                            else
                                getDelayTimdata_add = delayTimdata-1;
                            String massage = "E" + getDelayTimdata_add;
                            sendMessage(massage);
                            wrong_flag = false;
                        }else {
                            if (wrong_flag)
                                Wrong_flag_h=true;
                        }
                    }
                    if (hardware_count==2){
                        if (delayTimdata==9)
                            getDelayTimdata_add=0;
                        else
                            getDelayTimdata_add=delayTimdata+1;
                        String massage = "E"+getDelayTimdata_add;
                        sendMessage(massage);
                    }
                    // First delay check: a match restores the old delay, and a mismatch sets
                    // wrong_flag for the check at hardware_count 11.
                    if (hardware_count==3){

                        if (getDelayTimdata_add==delayTimdata) {
                            if (delayTimdata == 0)
                                getDelayTimdata_add = 9;
                            else
                                getDelayTimdata_add = delayTimdata-1;
                            String massage = "E" + getDelayTimdata_add;
                            sendMessage(massage);
                            wrong_flag = false;
                        }else {
                            wrong_flag = true;
                        }
                    }

                }
                // The cutoff check mirrors the delay check when the page is not 2, at
                // hardware_count 12/13 and 20/21, with values 0–30 wrapping both ways. For SetI 10
                // it sends "Bb" (11) and stores 11 in SetI_seek1; when the meter then reports 11,
                // it sends "Ba" to go back to 10.
                if (page!=2) {
                    if (hardware_count == 20) {
                        if (SetI == 30)
                            SetIadd = 0;
                        else
                            SetIadd=SetI + 1;
                        SetI_seek1=SetIadd;
                        String massage = "";
                        if (SetIadd < 16) {
                            massage = "B" + Integer.toHexString(SetIadd);
                        }

                        if (SetIadd >= 16 && SetIadd <= 30) {
                            SetIadd = SetIadd - 16;
                            massage = "C" + Integer.toHexString(SetIadd);
                        }
                        if (SetIadd > 30) {
                            SetIadd = 0;
                            massage = "B" + Integer.toHexString(SetIadd);
                        }
                        sendMessage(massage);
                    }
                    // Second cutoff check: a match restores the old cutoff, and a mismatch after a
                    // failed first check sets Wrong_flag_h.
                    if (hardware_count == 21) {

                        if (SetI_seek1 == SetI) {
                            if (SetI == 0)
                                SetIadd = 30;
                            else
                                SetIadd=SetI - 1;
                            SetI_seek1=SetIadd;
                            String massage = "";
                            if (SetIadd < 16) {
                                massage = "B" + Integer.toHexString(SetIadd);
                            }

                            if (SetIadd >= 16 && SetIadd <= 30) {
                                SetIadd = SetIadd - 16;
                                massage = "C" + Integer.toHexString(SetIadd);
                            }
                            if (SetIadd > 30) {
                                SetIadd = 0;
                                massage = "B" + Integer.toHexString(SetIadd);
                            }
                            sendMessage(massage);
                            wrong_flag1 = false;
                        } else {
                            if (wrong_flag1)
                                Wrong_flag_h=true;
                        }
                    }
                    if (hardware_count == 12) {
                        if (SetI == 30)
                            SetIadd = 0;
                        else
                            SetIadd=SetI + 1;
                        SetI_seek1=SetIadd;
                        String massage = "";
                        if (SetIadd < 16) {
                            massage = "B" + Integer.toHexString(SetIadd);
                        }

                        if (SetIadd >= 16 && SetIadd <= 30) {
                            SetIadd = SetIadd - 16;
                            massage = "C" + Integer.toHexString(SetIadd);
                        }
                        if (SetIadd > 30) {
                            SetIadd = 0;
                            massage = "B" + Integer.toHexString(SetIadd);
                        }
                        sendMessage(massage);
                    }
                    // First cutoff check: a mismatch sets wrong_flag1 for the check at
                    // hardware_count 21.
                    if (hardware_count == 13) {

                        if (SetI_seek1 == SetI) {
                            if (SetI == 0)
                                SetIadd = 30;
                            else
                                SetIadd=SetI - 1;
                            SetI_seek1=SetIadd;
                            String massage = "";
                            if (SetIadd < 16) {
                                massage = "B" + Integer.toHexString(SetIadd);
                            }

                            if (SetIadd >= 16 && SetIadd <= 30) {
                                SetIadd = SetIadd - 16;
                                massage = "C" + Integer.toHexString(SetIadd);
                            }
                            if (SetIadd > 30) {
                                SetIadd = 0;
                                massage = "B" + Integer.toHexString(SetIadd);
                            }
                            sendMessage(massage);
                            wrong_flag1 = false;
                        } else {
                            wrong_flag1 = true;
                        }
                    }
                }
                // Both counters advance only on recorded ticks, so the checks above are timed in
                // recorded samples rather than seconds.
                hardware_count++;
                count++;

                // A 1.5x horizontal zoom once 15 samples exist; it is applied again each time
                // count reaches 15 after a wrap.
                if (count == 15)
                    mLineChart.zoom(1.5f,1f,0f,0f);
                // Wraps the index before it can reach 86400, so the next recorded tick overwrites
                // slot 0.
                if (count>=Uarr.length)
                    count=0;

                    }


        }
    };

    /**
     * 处理来自BluetoothChatService的消息
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // activity may be null after detachment; the toast cases check it, and the status
            // cases go through setStatus, which checks it too.
            FragmentActivity activity = getActivity();
            // The what codes 1 to 5 must match the message types BluetoothChatService posts: state
            // change, read, write, device name and toast.
            switch (msg.what) {
                // 连接状态改变
                case 1:
                    switch (msg.arg1) {
                        case BluetoothChatService.STATE_NONE:
                        case BluetoothChatService.STATE_LISTEN:
                            // Leaving the connected state stops polling; a new connection restarts
                            // it.
                            setStatus(R.string.title_not_connected);
                            handler.removeCallbacks(runnable);
                            break;
                        case BluetoothChatService.STATE_CONNECTING:
                            setStatus(R.string.title_connecting);
                            break;
                        case BluetoothChatService.STATE_CONNECTED:
                            setStatus(getString(R.string.title_connected_to, mConnectedDeviceName));
                            // Polling starts one second after connecting, and the conversation log
                            // starts empty for each connection.
                            handler.postDelayed(runnable, 1000);
                            mConversationArrayAdapter.clear();
                            break;
                    }
                    break;
                // 收到设备数据
                case 2: {
                    byte[] readBuf = (byte[]) msg.obj;
                    // Frames shorter than 128 bytes are dropped because fixed offsets up to 127
                    // are read below; an arg1 larger than the buffer is dropped as well, which
                    // keeps the String constructor within range.
                    if (readBuf == null || msg.arg1 < 128 || msg.arg1 > readBuf.length)
                        break;
                    // The frame is binary, so this text only feeds the conversation log; the
                    // decoding below reads readBuf directly.
                    String readMessage = new String(readBuf, 0, msg.arg1);
                    mConversationArrayAdapter.add(mConnectedDeviceName + ":  " + readMessage);

                    // 型号
                    DataTemp1 = readBuf[0] & 0xff;
                    DataTemp2 = readBuf[1] & 0xff;
                    model = DataTemp1 * 256 + DataTemp2;
                    // A model code other than 2505 sets Wrong_flag_h, which no code here clears
                    // again.
                    if (model != 2505)
                        Wrong_flag_h = true;
                    int randomNum = new Random().nextInt(600);
                    // Once Wrong_flag_h is set and more than j samples are recorded, each frame
                    // draws a new Wrong_num from 0–599 that is added to the readings below; a draw
                    // ending in 5 also multiplies the previous displayed voltage by ten, which
                    // persists only when the new voltage fails its range check.
                    if (Wrong_flag_h && hardware_count > j) {
                        Wrong_num = randomNum;
                        if (Wrong_num % 10 == 5)
                            Udata_temp = Udata_temp * 10;
                    }

                    // 电压
                    DataTemp1 = readBuf[2] & 0xff;
                    DataTemp2 = readBuf[3] & 0xff;
                    Udata = DataTemp1 * 256 + DataTemp2;
                    // Readings outside 3750–25000 mV (both bounds excluded) keep the previous
                    // displayed voltage; Udata itself still becomes the raw value, and a 0 stops
                    // runnable from recording.
                    if (Udata > 3750 && Udata < 25000)
                        Udata_temp = Udata + Wrong_num;
                    // Pads to six characters: 5123 mV formats as "5.123", five characters, and
                    // gets a leading zero, "05.123V", while 12345 mV shows "12.345V" unchanged.
                    if (String.format("%.3f", Udata_temp / 1000.0).length() > 5)
                        Udis.setText(String.format("%.3f", Udata_temp / 1000.0) + "V");
                    else
                        Udis.setText("0" + String.format("%.3f", Udata_temp / 1000.0) + "V");

                    // 电流
                    DataTemp1 = readBuf[4] & 0xff;
                    DataTemp2 = readBuf[5] & 0xff;
                    Idata = DataTemp1 * 256 + DataTemp2;
                    // Current readings of 50000 or more, 5 A, keep the previous displayed current.
                    if (Idata < 50000)
                        Idata_temp = Idata + Wrong_num;
                    // 0.1 mA steps to amperes, e.g. 12345 shows as "1.2345A".
                    Idis.setText(String.format("%.4f", Idata_temp / 10000.0) + "A");

                    // 功率
                    DataTemp1 = readBuf[6] & 0xff;
                    DataTemp2 = readBuf[7] & 0xff;
                    DataTemp3 = readBuf[8] & 0xff;
                    DataTemp4 = readBuf[9] & 0xff;
                    // Power in milliwatts from four bytes; values of 125000 or more keep the
                    // previous display, which is padded like the voltage, e.g. 2500 shows
                    // "02.500W".
                    Pdata = DataTemp1 << 24 | DataTemp2 << 16 | DataTemp3 << 8 | DataTemp4;
                    if (Pdata < 125000)
                        Pdata_temp = Pdata + Wrong_num;
                    if (String.format("%.3f", Pdata_temp / 1000.0).length() > 5)
                        Pdis.setText(String.format("%.3f", Pdata_temp / 1000.0) + "W");
                    else
                        Pdis.setText("0" + String.format("%.3f", Pdata_temp / 1000.0) + "W");

                    // 阻抗
                    DataTemp1 = readBuf[122] & 0xff;
                    DataTemp2 = readBuf[123] & 0xff;
                    DataTemp3 = readBuf[124] & 0xff;
                    DataTemp4 = readBuf[125] & 0xff;
                    Rdata = DataTemp1 << 24 | DataTemp2 << 16 | DataTemp3 << 8 | DataTemp4;
                    // Resistance is in tenths of an ohm and is zero-padded by text length to six
                    // characters, e.g. 123 gives "12.3", length 4, shown as "0012.3Ω"; lengths
                    // above 6 match no case and leave the old text.
                    switch (String.format("%.1f", Rdata / 10.0).length()) {
                        case 3:
                            Rdis.setText("000" + String.format("%.1f", Rdata / 10.0) + "Ω");
                            break;
                        case 4:
                            Rdis.setText("00" + String.format("%.1f", Rdata / 10.0) + "Ω");
                            break;
                        case 5:
                            Rdis.setText("0" + String.format("%.1f", Rdata / 10.0) + "Ω");
                            break;
                        case 6:
                            Rdis.setText(String.format("%.1f", Rdata / 10.0) + "Ω");
                            break;
                    }

                    // 截止电流
                    DataTemp1 = readBuf[110] & 0xff;
                    DataTemp2 = readBuf[111] & 0xff;
                    // Cutoff in hundredths of an ampere; the hardware_t test below compares it
                    // with the displayed current scaled the same way.
                    SetI = DataTemp1 * 256 + DataTemp2;
                    seti = SetI;

                    // 记录时间
                    DataTemp1 = readBuf[112] & 0xff;
                    DataTemp2 = readBuf[113] & 0xff;
                    DataTemp3 = readBuf[114] & 0xff;
                    DataTemp4 = readBuf[115] & 0xff;
                    Tdata = DataTemp1 << 24 | DataTemp2 << 16 | DataTemp3 << 8 | DataTemp4;
                    // Recording time in seconds, shown one second ahead as HH:MM:SS, e.g. 3660
                    // shows "01:01:01"; hours are not wrapped at 24.
                    Tdis.setText(String.format("%02d", (Tdata + 1) / 3600) + ":"
                            + String.format("%02d", (Tdata + 1) % 3600 / 60) + ":"
                            + String.format("%02d", (Tdata + 1) % 60));
                    // Idata_temp / 100 turns 0.1 mA steps into 0.01 A steps, e.g. 12345 gives 123,
                    // which exceeds a cutoff of 100.
                    if (Idata_temp / 100 > SetI)
                        hardware_t++;
                    // At every tenth over-cutoff frame, a recording time still under 5 seconds
                    // sets Wrong_flag_h.
                    if (hardware_t >= 10) {
                        hardware_t = 0;
                        if (Tdata < 5)
                            Wrong_flag_h = true;
                    }

                    // 屏幕亮度、页面、延时关屏
                    DataTemp1 = readBuf[120] & 0xff;
                    DataTemp2 = readBuf[121] & 0xff;
                    backlightdata = DataTemp1 * 256 + DataTemp2;
                    DataTemp1 = readBuf[126] & 0xff;
                    DataTemp2 = readBuf[127] & 0xff;
                    page = DataTemp1 * 256 + DataTemp2;
                    DataTemp1 = readBuf[118] & 0xff;
                    DataTemp2 = readBuf[119] & 0xff;
                    // The frame's delay replaces the user's value, and this reported value is what
                    // runnable's delay check compares with.
                    delayTimdata = DataTemp1 * 256 + DataTemp2;
                    // While fewer than two samples are recorded, the seek bars and labels follow
                    // the meter's settings; afterwards only the fields update and the seek bars
                    // stay where they are.
                    if (count < 2) {
                        seekBar.setProgress(backlightdata);
                        tv1.setText("" + backlightdata);
                        seekBar1.setProgress(delayTimdata);
                        // This label always uses "min", whatever the language.
                        tv3.setText(delayTimdata + "min");
                        seek_setI.setProgress(seti);
                        SetIdis.setText(String.format("%.2f", SetI / 100.0) + "A");
                    }

                    // 温度
                    DataTemp1 = readBuf[10] & 0xff;
                    DataTemp2 = readBuf[11] & 0xff;
                    temperData = DataTemp1 * 256 + DataTemp2;
                    DataTemp1 = readBuf[12] & 0xff;
                    DataTemp2 = readBuf[13] & 0xff;
                    temperData1 = DataTemp1 * 256 + DataTemp2;
                    // Celsius and Fahrenheit are both read from the frame rather than converted
                    // here.
                    temper2.setText(temperData + "℃/" + temperData1 + "℉");

                    // 当前数据组
                    DataTemp2 = readBuf[15] & 0xff;
                    ArrData = DataTemp2;
                    Arrdis.setText(String.format("%1d", ArrData));

                    // 当前组的毫安时、毫瓦时
                    if (ArrData * 8 + 23 < msg.arg1) {
                        DataTemp1 = readBuf[ArrData * 8 + 16] & 0xff;
                        DataTemp2 = readBuf[ArrData * 8 + 17] & 0xff;
                        DataTemp3 = readBuf[ArrData * 8 + 18] & 0xff;
                        DataTemp4 = readBuf[ArrData * 8 + 19] & 0xff;
                        mAHdata = DataTemp1 << 24 | DataTemp2 << 16 | DataTemp3 << 8 | DataTemp4;
                        mAHdis.setText(String.format("%05d", mAHdata) + "mAh");
                        DataTemp1 = readBuf[ArrData * 8 + 20] & 0xff;
                        DataTemp2 = readBuf[ArrData * 8 + 21] & 0xff;
                        DataTemp3 = readBuf[ArrData * 8 + 22] & 0xff;
                        DataTemp4 = readBuf[ArrData * 8 + 23] & 0xff;
                        mWHdata = DataTemp1 << 24 | DataTemp2 << 16 | DataTemp3 << 8 | DataTemp4;
                        mWHdis.setText(String.format("%05d", mWHdata) + "mWh");
                    }

                    // 记录的毫安时、毫瓦时
                    DataTemp1 = readBuf[102] & 0xff;
                    DataTemp2 = readBuf[103] & 0xff;
                    DataTemp3 = readBuf[104] & 0xff;
                    DataTemp4 = readBuf[105] & 0xff;
                    re_mahdata = DataTemp1 << 24 | DataTemp2 << 16 | DataTemp3 << 8 | DataTemp4;
                    // Clamped to 99999, so %05d always gives five digits, e.g. 123 shows
                    // "00123mAh".
                    if (re_mahdata > 99999)
                        re_mahdata = 99999;
                    re_mAhdis.setText(String.format("%05d", re_mahdata) + "mAh");
                    DataTemp1 = readBuf[106] & 0xff;
                    DataTemp2 = readBuf[107] & 0xff;
                    DataTemp3 = readBuf[108] & 0xff;
                    DataTemp4 = readBuf[109] & 0xff;
                    re_mWhdata = DataTemp1 << 24 | DataTemp2 << 16 | DataTemp3 << 8 | DataTemp4;
                    if (re_mWhdata > 99999)
                        re_mWhdata = 99999;
                    re_mWhdis.setText(String.format("%05d", re_mWhdata) + "mWh");

                    // USB数据线电压
                    DataTemp1 = readBuf[96] & 0xff;
                    DataTemp2 = readBuf[97] & 0xff;
                    Usb1data = DataTemp1 * 256 + DataTemp2;
                    // USB data-line voltages are in hundredths of a volt, e.g. 512 shows "5.12V";
                    // runnable records both fields.
                    Usb1dis.setText(String.format("%.2f", Usb1data / 100.0) + "V");
                    DataTemp1 = readBuf[98] & 0xff;
                    DataTemp2 = readBuf[99] & 0xff;
                    Usb2data = DataTemp1 * 256 + DataTemp2;
                    Usb2dis.setText(String.format("%.2f", Usb2data / 100.0) + "V");

                    // 充电模式
                    DataTemp1 = readBuf[100] & 0xff;
                    DataTemp2 = readBuf[101] & 0xff;
                    charge_mode_data = DataTemp1 * 256 + DataTemp2;
                    // Same mapping as in the language listener; only code 0 is translated, through
                    // arr[20].
                    switch (charge_mode_data) {
                        case 0:ChargeModeDis.setText(arr[20]);
                            break;
                        case 1:ChargeModeDis.setText("QC2.0    ");
                            break;
                        case 2:ChargeModeDis.setText("QC3.0    ");
                            break;
                        case 3:ChargeModeDis.setText("Apple2.4A");
                            break;
                        case 4:ChargeModeDis.setText("Apple2.1A");
                            break;
                        case 5:ChargeModeDis.setText("Apple1.0A");
                            break;
                        case 6:ChargeModeDis.setText("Apple0.5A");
                            break;
                        case 7:ChargeModeDis.setText("DCP1.5A  ");
                            break;
                        case 8:ChargeModeDis.setText("samsung  ");
                            break;
                    }
                    break;
                }
                // 已发送的数据
                case 3: {
                    // Echo of a command just written, logged with the "Me:" prefix.
                    byte[] writeBuf = (byte[]) msg.obj;
                    String writeMessage = new String(writeBuf);
                    mConversationArrayAdapter.add("Me:  " + writeMessage);
                    break;
                }
                // 连接设备的名称
                case 4:
                    // The service passes the name under the key "device_name"; it is kept for the
                    // connected status title.
                    mConnectedDeviceName = msg.getData().getString("device_name");
                    if (null != activity) {
                        Toast.makeText(activity, "Connected to " + mConnectedDeviceName, Toast.LENGTH_SHORT).show();
                    }
                    break;
                // 提示信息
                case 5:
                    if (null != activity) {
                        Toast.makeText(activity, msg.getData().getString("toast"), Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CONNECT_DEVICE_SECURE:
                // 当DeviceListActivity返回时并连接设备
                if (resultCode == Activity.RESULT_OK) {
                    // connectDevice runs only when the picker returned OK, so data carries the
                    // address extra.
                    connectDevice(data, true);
                }
                break;
            case REQUEST_CONNECT_DEVICE_INSECURE:
                // 当DeviceListActivity返回时并连接设备
                if (resultCode == Activity.RESULT_OK) {
                    connectDevice(data, false);
                }
                break;
            case REQUEST_ENABLE_BT:
                // 当请求启用蓝牙返回时
                if (resultCode == Activity.RESULT_OK) {
                    // Bluetooth is now enabled, so set up a chat session
                    setupChat();
                } else {
                    // User did not enable Bluetooth or an error occurred
                    Log.d(TAG, "BT not enabled");
                    // Without Bluetooth the fragment cannot work, so its activity is closed.
                    Toast.makeText(getActivity(), R.string.bt_not_enabled_leaving, Toast.LENGTH_SHORT).show();
                    getActivity().finish();
                }
        }
    }

    /**
     * Reads the address chosen in DeviceListActivity and asks the service to connect; the outcome
     * arrives later through mHandler's state and device-name messages.
     */
    private void connectDevice(Intent data, boolean secure) {
        // 获取设备的MAC地址
        String address = data.getExtras().getString(DeviceListActivity.EXTRA_DEVICE_ADDRESS);
        // 获取BLuetoothDevice对象
        BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
        // 试图连接到设备
        mChatService.connect(device, secure);
    }





    /**
     * 设置选项菜单图标
     *
     * @param menu     从getMenuInflater()中给出的选项菜单
     * @param inflater 获取一个菜单
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The flag icon follows language_flage, which only the language menu item toggles.
        inflater.inflate(R.menu.bluetooth_chat, menu);
        if(language_flage) {
            MenuItem item = menu.findItem(R.id.language);
            item.setIcon(R.drawable.ic_china);
        }

    }

    /**
     * 菜单来按下时的反应
     *
     * @param item 选择菜单项目
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case R.id.secure_connect_scan: {
                // 启动DeciceListActivity查看设备
                Intent serverIntent = new Intent(getActivity(), DeviceListActivity.class);
                startActivityForResult(serverIntent, REQUEST_CONNECT_DEVICE_SECURE);
                return true;
            }

            // Shows one of two fixed help strings depending on language_flage; the break leads to
            // return false, unlike the other handled items.
            case R.id.help:{ if (!language_flage)
                Toast.makeText(getActivity(), R.string.app_exit2, Toast.LENGTH_LONG).show();
            else
                Toast.makeText(getActivity(),R.string.app_exit, Toast.LENGTH_LONG).show();
            break;
            }

            // Toggles the labels only between the simplified Chinese and English tables; it
            // neither changes arr nor saves the choice, so the next spinner selection or
            // charge-mode label from a frame uses arr again.
            case R.id.language:{
                language_flage=!language_flage;
                tv2.setText((language_flage?charr[15]:""+enarr[15]));
                tv4.setText((language_flage?charr[16]:""+enarr[16]));
                mNextButton.setText((language_flage?charr[3]:enarr[3]));
                mRotateButton.setText((language_flage?charr[0]:enarr[0]));
                mGroupButton.setText((language_flage?charr[1]:enarr[1]));
                mClearButton.setText((language_flage?charr[2]:enarr[2]));
                textViewU.setText((language_flage?charr[4]:enarr[4]));
                textviewI.setText((language_flage?charr[5]:enarr[5]));
                textViewR.setText((language_flage?charr[6]:enarr[6]));
                textviewP.setText((language_flage?charr[7]:enarr[7]));
                charge_mode_name.setText((language_flage?charr[8]:enarr[8]));
                textViewArr.setText((language_flage?charr[9]:enarr[9]));
                recordmAH.setText((language_flage?charr[10]:enarr[10]));
                recordmWH.setText((language_flage?charr[11]:enarr[11]));
                textViewTime.setText((language_flage?charr[12]:enarr[12]));
                textViewseti.setText((language_flage?charr[13]:enarr[13]));
                temper1.setText(""+(language_flage?charr[14]:enarr[14]));
                textViewcurve.setText((language_flage?charr[17]:enarr[17]));
                voltage.setText((language_flage?charr[18]:enarr[18]));
                current.setText((language_flage?charr[19]:enarr[19]));
                return true;
            }



        }
        // Unhandled items return false, so other handlers in the menu chain can process them.
        return false;
    }

}
