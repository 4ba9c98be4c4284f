/*
 * Builds a translation-request form: the user picks a file through a picker activity, then chooses
 * options and a due date and hour from spinners, and the file is uploaded and the request
 * confirmed. onCreateView fills the spinners from resource arrays, preselects today's date and
 * wires the browse and next buttons. onActivityResult keeps the chosen path in the static
 * TranslateFileUrl, so a rebuilt view can show it again. Pressing next validates the choice,
 * copies the selections into the public static Translate* fields and runs uploadFile on a new
 * thread. uploadFile sends a multipart POST, and a file id in the reply triggers a Volley confirm
 * request built from those static fields. onResume maps the back key to HomeFragment.
 */
package newsoft.helpdesk;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.github.lzyzsd.circleprogress.DonutProgress;

import helpClass.AppController;
import helpClass.CustomJsonArrayRequest;
import helpClass.FilePicker;
import helpClass.Help;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import spinnerCustom.CustomSpinnerAdapterDate;
import spinnerCustom.SpinnerRowModel;

public class TranslateUploadFragment extends Fragment {

    public static String fileUrl = "";
    /**
     * Path of the chosen file. It is static, so it outlives this fragment instance and is shown
     * again by onCreateView. An empty string means no file has been chosen yet.
     */
    public static String TranslateFileUrl = "";
    /**
     * Values captured when next is pressed. The id fields hold SpinnerRowModel ids as decimal
     * strings and the *Name fields hold row titles. They are read again inside the upload callback
     * to build the confirm parameters, so they must be set before uploadFile runs.
     */
    public static String TranslateIn = "";
    public static String TranslateOut = "";
    public static String TranslateInName = "";
    public static String TranslateOutName = "";
    public static String TranslateSubject = "";
    public static String TranslateLang = "";
    public static String TranslateQuality = "";
    /**
     * Due date in the form year/MM/dd HH:00:00, built from the day, month, year and hour spinners
     * when next is pressed.
     */
    public static String TranslateDate = "";
    private Spinner translateIn;
    private Spinner translateOut;
    private Spinner lang;
    private Spinner translateSubject;
    private Spinner translateQuality;
    private Spinner timeHour;
    Spinner listDateDay;
    Spinner listDateMon;
    Spinner listDateYear;
    /**
     * Scratch list, replaced with a new list for each option spinner in onCreateView.
     */
    List listRowItemsNum;
    private Button Browse;
    private TextView filePath;
    private TextView filePath1;
    private File selectedFile;
    private CustomSpinnerAdapterDate customSpinnerAdapterNum;
    /**
     * Scratch arrays reused for each option spinner. numId[i] pairs with num[i], so each title
     * array needs an id array at least as long, or the fill loop throws
     * ArrayIndexOutOfBoundsException.
     */
    private String[] num;
    private int[] numId;
    /**
     * Progress ring. uploadFile shows it, sets it to 10, 0 to 70, 85 and 100 across the steps,
     * then hides it.
     */
    private DonutProgress donut_progress;
    /**
     * Accumulates the server reply text on the upload thread. Runnables posted to the main thread
     * read it afterwards to decide which toast to show or which file id to send.
     */
    private String response;
    /**
     * Created on the main thread just before the upload thread starts. uploadFile dismisses it on
     * both its no-file path and its normal end.
     */
    private ProgressDialog dialog;
    /**
     * Byte count of the file and bytes sent so far. The progress runnables posted from the upload
     * loop read them to compute the ring value.
     */
    private int totalSize;
    private int progress;
    /**
     * Request code passed to startActivityForResult and matched in onActivityResult.
     */
    private static final int REQUEST_PICK_FILE = 1;
    /**
     * Bound to the main looper so the upload thread can hand view updates and toasts to the UI
     * thread.
     */
    private final Handler uiHandler = new Handler(Looper.getMainLooper());

    /**
     * Inflates the form and fills every spinner. It also preselects today, restores an earlier
     * file path and wires both buttons. The next-button listener holds all validation and starts
     * the upload.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_translate_upload, container, false);

        donut_progress = (DonutProgress) rootView.findViewById(R.id.donut_progress);        // donut progress bar

        // Spinner TranslateIn
        translateIn = (Spinner) rootView.findViewById(R.id.translateIn);
        // Each option spinner is built from a title array and a parallel int id array.
        // SpinnerRowModel receives the id, a 0 and the title, and the id is what is later sent to
        // the server.
        num = getResources().getStringArray(R.array.translateIn);
        numId = getResources().getIntArray(R.array.translateInId);

        listRowItemsNum = new ArrayList();

        for (int i = 0; i < num.length; i++) {
            SpinnerRowModel item = new SpinnerRowModel(numId[i], 0, num[i]);
            listRowItemsNum.add(item);
        }
        customSpinnerAdapterNum = new CustomSpinnerAdapterDate(getActivity(), R.layout.spinner_item_row_date, listRowItemsNum);
        customSpinnerAdapterNum.setDropDownViewResource(R.layout.myspinner_selector);
        translateIn.setAdapter(customSpinnerAdapterNum);

        // Spinner TranslateOut
        translateOut = (Spinner) rootView.findViewById(R.id.translateOut);
        num = getResources().getStringArray(R.array.translateOut);
        numId = getResources().getIntArray(R.array.translateOutId);

        listRowItemsNum = new ArrayList();

        for (int i = 0; i < num.length; i++) {
            SpinnerRowModel item = new SpinnerRowModel(numId[i], 0, num[i]);
            listRowItemsNum.add(item);
        }
        customSpinnerAdapterNum = new CustomSpinnerAdapterDate(getActivity(), R.layout.spinner_item_row_date, listRowItemsNum);
        customSpinnerAdapterNum.setDropDownViewResource(R.layout.myspinner_selector);
        translateOut.setAdapter(customSpinnerAdapterNum);

        // Spinner lang
        lang = (Spinner) rootView.findViewById(R.id.lang);
        num = getResources().getStringArray(R.array.translateLang);
        numId = getResources().getIntArray(R.array.translateLangId);

        listRowItemsNum = new ArrayList();

        for (int i = 0; i < num.length; i++) {
            SpinnerRowModel item = new SpinnerRowModel(numId[i], 0, num[i]);
            listRowItemsNum.add(item);
        }
        customSpinnerAdapterNum = new CustomSpinnerAdapterDate(getActivity(), R.layout.spinner_item_row_date, listRowItemsNum);
        customSpinnerAdapterNum.setDropDownViewResource(R.layout.myspinner_selector);
        lang.setAdapter(customSpinnerAdapterNum);

        // Spinner translateSubject
        translateSubject = (Spinner) rootView.findViewById(R.id.translateSubject);
        num = getResources().getStringArray(R.array.translateSubject);
        numId = getResources().getIntArray(R.array.translateSubjectId);

        listRowItemsNum = new ArrayList();

        for (int i = 0; i < num.length; i++) {
            SpinnerRowModel item = new SpinnerRowModel(numId[i], 0, num[i]);
            listRowItemsNum.add(item);
        }
        customSpinnerAdapterNum = new CustomSpinnerAdapterDate(getActivity(), R.layout.spinner_item_row_date, listRowItemsNum);
        customSpinnerAdapterNum.setDropDownViewResource(R.layout.myspinner_selector);
        translateSubject.setAdapter(customSpinnerAdapterNum);

        // Spinner translateQuality
        translateQuality = (Spinner) rootView.findViewById(R.id.translateQuality);
        num = getResources().getStringArray(R.array.translateQuality);
        numId = getResources().getIntArray(R.array.translateQualityId);

        listRowItemsNum = new ArrayList();

        for (int i = 0; i < num.length; i++) {
            SpinnerRowModel item = new SpinnerRowModel(numId[i], 0, num[i]);
            listRowItemsNum.add(item);
        }
        customSpinnerAdapterNum = new CustomSpinnerAdapterDate(getActivity(), R.layout.spinner_item_row_date, listRowItemsNum);
        customSpinnerAdapterNum.setDropDownViewResource(R.layout.myspinner_selector);
        translateQuality.setAdapter(customSpinnerAdapterNum);

        // Spinner timeHour
        timeHour = (Spinner) rootView.findViewById(R.id.timeHour);
        // Hour ids are later zero-padded to two digits when TranslateDate is built.
        num = getResources().getStringArray(R.array.timeHour);
        numId = getResources().getIntArray(R.array.timeHourId);

        listRowItemsNum = new ArrayList();

        for (int i = 0; i < num.length; i++) {
            SpinnerRowModel item = new SpinnerRowModel(numId[i], 0, num[i]);
            listRowItemsNum.add(item);
        }
        customSpinnerAdapterNum = new CustomSpinnerAdapterDate(getActivity(), R.layout.spinner_item_row_date, listRowItemsNum);
        customSpinnerAdapterNum.setDropDownViewResource(R.layout.myspinner_selector);
        timeHour.setAdapter(customSpinnerAdapterNum);

        // Spinner Date Complish
        //  Day
        listDateDay = (Spinner) rootView.findViewById(R.id.dateDay);
        // Day, month and year rows use the parsed integer of each title as their id. These arrays
        // must therefore hold only numeric strings, or Integer.valueOf throws
        // NumberFormatException.
        String daySpinner[] = getResources().getStringArray(R.array.date_day);
        List listRowItemsDay = new ArrayList();

        for (int i = 0; i < daySpinner.length; i++) {
            SpinnerRowModel item = new SpinnerRowModel(Integer.valueOf(daySpinner[i]), 0, daySpinner[i]);
            listRowItemsDay.add(item);
        }

        CustomSpinnerAdapterDate customSpinnerAdapterDay = new CustomSpinnerAdapterDate(getActivity(), R.layout.spinner_item_row_date, listRowItemsDay);
        customSpinnerAdapterDay
                .setDropDownViewResource(R.layout.myspinner_selector);
        listDateDay.setAdapter(customSpinnerAdapterDay);

        // Mon
        listDateMon = (Spinner) rootView.findViewById(R.id.dateMon);
        String monSpinner[] = getResources().getStringArray(R.array.date_mon);
        List listRowItemsMon = new ArrayList();

        for (int i = 0; i < monSpinner.length; i++) {
            SpinnerRowModel item = new SpinnerRowModel(Integer.valueOf(monSpinner[i]), 0, monSpinner[i]);
            listRowItemsMon.add(item);
        }
        CustomSpinnerAdapterDate customSpinnerAdapterMon = new CustomSpinnerAdapterDate(getActivity(), R.layout.spinner_item_row_date, listRowItemsMon);
        customSpinnerAdapterMon
                .setDropDownViewResource(R.layout.myspinner_selector);
        listDateMon.setAdapter(customSpinnerAdapterMon);

        // year
        listDateYear = (Spinner) rootView .findViewById(R.id.dateYear);
        String yearSpinner[] = getResources().getStringArray(R.array.date_year);
        List listRowItemsYear = new ArrayList();

        for (int i = 0; i < yearSpinner.length; i++) {
            SpinnerRowModel item = new SpinnerRowModel(Integer.valueOf(yearSpinner[i]), 0, yearSpinner[i]);
            listRowItemsYear.add(item);
        }
        CustomSpinnerAdapterDate customSpinnerAdapterYear = new CustomSpinnerAdapterDate(getActivity(), R.layout.spinner_item_row_date, listRowItemsYear);
        customSpinnerAdapterYear.setDropDownViewResource(R.layout.myspinner_selector);
        listDateYear.setAdapter(customSpinnerAdapterYear);

        // get Date Now
        String nowDate = Help.getDateNow();
        // Today's date from Help.getDateNow is passed through Help.MiladiToShamsi. The result is
        // split on '/' and read as year, month and day at indexes 0, 1 and 2.
        String now = Help.MiladiToShamsi(nowDate);
        String datetime[] = now.split("/");

        int d = Integer.valueOf(datetime[2]) ;
        // Day and month are one-based while spinner positions are zero-based, so day 7 selects
        // position 6. This relies on the day and month arrays listing values from 1 upward with
        // none missing.
        listDateDay.setSelection(d - 1);

        int m = Integer.valueOf(datetime[1]) ;
        listDateMon.setSelection(m - 1);

        int y = Integer.valueOf(datetime[0]);
        // The year position is the year minus 1396, so a converted year of 1399 selects position
        // 3.
        y -= 1396 ;
        listDateYear.setSelection(y);

        filePath = (TextView) rootView.findViewById(R.id.file_path);
        filePath1 = (TextView) rootView.findViewById(R.id.file_path1);

        // restore previously chosen file
        if(!TranslateFileUrl.equals(""))   {
            filePath.setText(TranslateFileUrl);
            filePath1.setVisibility(View.GONE);
            filePath.setVisibility(View.VISIBLE);
        }

        //click browse
        rootView.findViewById(R.id.browse).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starts the picker activity; the chosen path arrives later in onActivityResult.
                getFile();
            }
        });

        //Next Level
        rootView.findViewById(R.id.nextLevel).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Checks run in order: a shown path, then size, then extension, then distinct
                // source and target. The first check that fails shows a toast and nothing is sent.
                if(filePath.getText().toString().equals(""))    {
                    Toast.makeText(rootView.getContext(), "لطفا فایل مورد نظر خود را انتخاب نمایید", Toast.LENGTH_LONG).show();
                } else {

                    // The file is taken from the static TranslateFileUrl, not from the displayed
                    // text, though both are set together.
                    File chosenFile = new File(TranslateFileUrl);
                    int l = TranslateFileUrl.lastIndexOf(".") ;
                    // The extension is everything from the last '.' in the whole path, dot
                    // included and case kept. For example, /sd/report.PDF gives .PDF, and a path
                    // with no dot gives an empty string, which the list below rejects.
                    String  extension= l >= 0 ? TranslateFileUrl.substring(l) : "";

                    // File.length() returns 0 for a missing file, so a deleted file passes this
                    // limit of 12328960 bytes. It is then stopped by the isFile test in
                    // uploadFile.
                    if(chosenFile.length() > 12328960)     {
                        Toast.makeText(rootView.getContext(), "حجم فایل شما نباید بیش از 10 مگ باشد", Toast.LENGTH_LONG).show();
                    } else if(!extension.equals(".gif") && !extension.equals(".jpeg") && !extension.equals(".jpg") && !extension.equals(".JPG") && !extension.equals(".png") && !extension.equals(".pdf") && !extension.equals(".doc") && !extension.equals(".txt") && !extension.equals(".docx") && !extension.equals(".xls")  && !extension.equals(".xlsx") && !extension.equals(".bmp") && !extension.equals(".zip") && !extension.equals(".rar") && !extension.equals(".odp") && !extension.equals(".3gp") && !extension.equals(".amr") && !extension.equals(".wav") && !extension.equals(".mp3") && !extension.equals(".mp4")  && !extension.equals(".mov")  && !extension.equals(".GIF")  && !extension.equals(".PNG")){
                        Toast.makeText(rootView.getContext(), "نوع فایل خود را عوض کنید" + extension, Toast.LENGTH_LONG).show();
                    } else {
                        // Each spinner's current SpinnerRowModel gives the id that is stored. The
                        // source and target also keep their titles.
                        SpinnerRowModel item = (SpinnerRowModel) translateIn.getSelectedItem();
                        int Id = item.getId();
                        TranslateIn = String.valueOf(Id);
                        String text = item.getTitle();
                        TranslateInName = text;

                        item = (SpinnerRowModel) translateOut.getSelectedItem();
                        Id = item.getId();
                        text = item.getTitle();
                        TranslateOut = String.valueOf(Id);
                        TranslateOutName = text;

                        // Source and target are compared by title, not by id.
                        if (TranslateOutName.equals(TranslateInName)) {
                            Toast.makeText(getActivity(), "زبان مبدا و مقصد نباید یکی باشد", Toast.LENGTH_LONG).show();
                        } else {
                            item = (SpinnerRowModel) lang.getSelectedItem();
                            Id = item.getId();
                            TranslateLang = String.valueOf(Id);

                            item = (SpinnerRowModel) translateSubject.getSelectedItem();
                            Id = item.getId();
                            text = item.getTitle();
                            TranslateSubject = String.valueOf(Id);

                            item = (SpinnerRowModel) translateQuality.getSelectedItem();
                            Id = item.getId();
                            text = item.getTitle();
                            TranslateQuality = String.valueOf(Id);

                            // Day, month and hour ids below 10 get a leading zero, while the year
                            // id is used as is.
                            item = (SpinnerRowModel) listDateDay.getSelectedItem();
                            Id = item.getId();
                            String day = "";
                            if (Id < 10) {
                                day = "0" + String.valueOf(Id);
                            } else {
                                day = String.valueOf(Id);
                            }

                            item = (SpinnerRowModel) listDateMon.getSelectedItem();
                            Id = item.getId();
                            String mon = "";
                            if (Id < 10) {
                                mon = "0" + String.valueOf(Id);
                            } else {
                                mon = String.valueOf(Id);
                            }

                            item = (SpinnerRowModel) listDateYear.getSelectedItem();
                            Id = item.getId();
                            int year = Id;

                            item = (SpinnerRowModel) timeHour.getSelectedItem();
                            Id = item.getId();
                            String time = "" ;
                            if (Id < 10) {
                                time = "0" + String.valueOf(Id);
                            } else {
                                time = String.valueOf(Id);
                            }

                            // For example, year 1402, month 3, day 7 and hour 9 give 1402/03/07
                            // 09:00:00.
                            String receiveDate = String.valueOf(year) + "/" + mon + "/" + day + " " + time + ":00:00";

                            TranslateDate = String.valueOf(receiveDate);

                            // An indeterminate dialog that covers the form while the upload runs.
                            // uploadFile dismisses it when it finishes.
                            dialog = ProgressDialog.show(getActivity(), "", "در حال ارسال درخواست ...", true);

                            // start sending file
                            new Thread(new Runnable() {

                                // Network I/O must stay off the main thread. uploadFile posts its
                                // own view updates through uiHandler.
                                @Override
                                public void run() {

                                    uiHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            Log.i("", "uploadFilestart");
                                        }
                                    });

                                    uploadFile(TranslateFileUrl);
                                }
                            }).start();
                        }
                    }
                }
            }
        });

        return rootView;
    }

    // Function file select

    private void getFile() {
        // Opens the FilePicker activity for a result under REQUEST_PICK_FILE. The chosen path
        // comes back as the file_path extra.
        Intent intent = new Intent(getActivity(), FilePicker.class);
        startActivityForResult(intent, REQUEST_PICK_FILE);
    }

    // send file
    public int uploadFile(String selectedFilePath) {
        // Runs on the worker thread and returns the HTTP status of the upload. It returns 0 when
        // the path is not a regular file or when an exception is thrown before the status is read.
        // On a 200 or 201 reply that is not an error code, it starts the Volley confirm request
        // from the main thread.
        int serverResponseCode = 0;

        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                donut_progress.setVisibility(View.VISIBLE);
                donut_progress.setProgress(10);
            }
        });

        HttpURLConnection connection = null;
        DataOutputStream dataOutputStream;
        // Multipart framing: the part opens with --boundary CRLF, headers and a blank line, and
        // the body closes with --boundary-- CRLF. This boundary must match the one in the
        // Content-Type header.
        String lineEnd = "\r\n";
        String twoHyphens = "--";
        String boundary = "*****";

        int bytesRead, bytesAvailable, bufferSize;
        byte[] buffer;
        // Chunk size cap of 1048576 bytes, so at most that much of the file is held in memory at
        // once.
        int maxBufferSize = 1 * 1024 * 1024;

        File selectedFile = new File(selectedFilePath);

        String[] parts = selectedFilePath.split("/");
        final String fileName = parts[parts.length - 1];

        // A missing path or a directory stops here. The ring is hidden, the dialog dismissed and 0
        // returned, with no toast shown.
        if (!selectedFile.isFile()) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    donut_progress.setVisibility(View.INVISIBLE);
                }
            });
            dialog.dismiss();
            Log.d("E","noFile");
            return 0;
        } else {
            // Reset so that text from an earlier upload does not prefix this one.
            response = "";
            // try-with-resources closes the input stream on every exit, and the connection is
            // released in finally.
            try (FileInputStream fileInputStream = new FileInputStream( selectedFile)) {
                // The upload address is passed through AppController.rewrite before the URL is
                // built.
                URL url = new URL(AppController.rewrite("http://www.helpdesk-service.example/HelpDesk.WebServices/ReceiveTranslateFile.php"));
                connection = (HttpURLConnection) url.openConnection();
                connection.setDoInput(true);
                connection.setDoOutput(true);
                connection.setUseCaches(false);
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Connection", "Keep-Alive");
                connection.setRequestProperty("ENCTYPE", "multipart/form-data");
                connection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
                // The full local path is also sent as a request header named uploaded_file.
                connection.setRequestProperty("uploaded_file", selectedFilePath);

                dataOutputStream = new DataOutputStream(connection.getOutputStream());
                dataOutputStream.writeBytes(twoHyphens + boundary + lineEnd);


                // The filename written below is the full path. Its bytes in the platform charset
                // are re-read as ISO-8859-1, so writeBytes, which keeps only the low byte of each
                // char, emits those original bytes unchanged.
                String strSelectedFilePath = new String(selectedFilePath.getBytes(),"ISO8859_1");

                dataOutputStream .writeBytes( "Content-Disposition: form-data; name=\"uploaded_file\";filename=\""+ strSelectedFilePath +"\"" + lineEnd);
                dataOutputStream.writeBytes(lineEnd);

                // For a FileInputStream at offset 0, available() is taken as the file size and
                // saved as totalSize. An empty file gives bufferSize 0, read returns 0 and the
                // loop is skipped, so totalSize is never used as a divisor.
                bytesAvailable = fileInputStream.available();
                bufferSize = Math.min(bytesAvailable, maxBufferSize);
                buffer = new byte[bufferSize];

                // read file and write it into form...
                bytesRead = fileInputStream.read(buffer, 0, bufferSize);
                totalSize = bytesAvailable;
                progress = 0;

                // Each pass writes the chunk just read, then reads the next one. The ring shows
                // bytes sent out of totalSize scaled to 0..70. For a 3 MiB file, after the first
                // chunk available is 2 MiB, progress is 1 MiB and the ring shows 1*70/3 = 23. The
                // long multiply keeps progress*70 from overflowing int.
                while (bytesRead > 0) {
                    dataOutputStream.write(buffer, 0, bufferSize);
                    bytesAvailable = fileInputStream.available();
                    bufferSize = Math.min(bytesAvailable, maxBufferSize);
                    bytesRead = fileInputStream.read(buffer, 0, bufferSize);
                    progress = totalSize - bytesAvailable;
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            donut_progress.setProgress((int) (progress * 70L / totalSize));
                        }
                    });
                }

                // Ends the file part and closes the multipart body with the final boundary.
                dataOutputStream.writeBytes(lineEnd);
                dataOutputStream.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);

                // getResponseCode completes the request and blocks until the status line arrives.
                serverResponseCode = connection.getResponseCode();
                String serverResponseMessage = connection.getResponseMessage();

                Log.i("Server", "Server Response is: " + serverResponseMessage + ": " + serverResponseCode);

                if(serverResponseCode == HttpURLConnection.HTTP_OK){
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                }

                // For 200 or 201 the body is read line by line and joined without newlines. An
                // empty body leaves response empty, so nothing is posted and no confirm request is
                // sent.
                if (serverResponseCode == HttpURLConnection.HTTP_OK || serverResponseCode == HttpURLConnection.HTTP_CREATED) {
                    BufferedReader br = new BufferedReader(new InputStreamReader(connection.getInputStream()));

                    String line;
                    if ((line = br.readLine()) != null) {
                        response += line;
                        while ((line = br.readLine()) != null) {
                            response += line;
                        }
                        // The reply is checked on the main thread. EUpload, Etranslate and
                        // EReceive each show their own toast, and any other text is taken as the
                        // file id for the confirm step.
                        uiHandler.post(new Runnable() {

                            @Override
                            public void run() {
                                // isAdded guards against touching getActivity and views after the
                                // fragment has left its activity while the thread was running.
                                if (!isAdded()) return;
                                if(response.equals("EUpload")) {
                                    Toast.makeText(getActivity(), "مشکلی در ارسال فایل به وجود آمده است", Toast.LENGTH_SHORT).show();
                                } else if(response.equals("Etranslate")) {
                                    Toast.makeText(getActivity(), "مشکلی در نوع فایل انتخابی به وجود آمده است", Toast.LENGTH_SHORT).show();
                                }  else if(response.equals("EReceive"))  {
                                    Toast.makeText(getActivity(), "مشکلی در دریافت  فایل به وجود آمده است", Toast.LENGTH_SHORT).show();
                                } else {
                                    donut_progress.setProgress(85);
                                    // Confirm parameters: Help.phone, the static selections
                                    // captured on next, the file id from the upload reply and the
                                    // device id from Help.GetAndroidId.
                                    final Map<String, String> params = new HashMap<>();
                                    params.put("phone", String.valueOf(Help.phone));
                                    params.put("TranslateDate", String.valueOf(TranslateDate));
                                    params.put("TranslateIn", String.valueOf(TranslateIn));
                                    params.put("TranslateOut", String.valueOf(TranslateOut));
                                    params.put("TranslateSubject", String.valueOf(TranslateSubject));
                                    params.put("TranslateLang", String.valueOf(TranslateLang));
                                    params.put("TranslateQuality", String.valueOf(TranslateQuality));
                                    params.put("fileId", String.valueOf(response));
                                    params.put("identify", String.valueOf(Help.GetAndroidId(getActivity())));

                                    // POST through CustomJsonArrayRequest with params. The
                                    // listener expects a JSON array whose first element is an
                                    // object with a result field.
                                    CustomJsonArrayRequest request = new CustomJsonArrayRequest(Request.Method.POST, "https://www.helpdesk-service.example/HelpDesk.WebServices/TranslateConfirm.php", params ,
                                            new Response.Listener<JSONArray>() {
                                                @Override
                                                public void onResponse(JSONArray response) {
                                                    if (!isAdded()) return;
                                                    try {
                                                        // Only a result of "true" moves on: the ring reaches
                                                        // 100, a toast shows and
                                                        // TranslateRequestFlowFragment replaces this one.
                                                        // Any other result shows nothing. An empty array or
                                                        // a missing result key throws JSONException, which
                                                        // is caught below with an error toast.
                                                        JSONObject reply = (JSONObject) response.get(0);
                                                        if(reply.getString("result").equals("true")) {
                                                            donut_progress.setProgress(100);
                                                            Toast.makeText(getActivity(), " ثبت درخواست شما با موفقیت انجام شده است", Toast.LENGTH_LONG).show();
                                                            uiHandler.post(new Runnable() {

                                                                @Override
                                                                public void run() {
                                                                    donut_progress.setVisibility(View.INVISIBLE);
                                                                }
                                                            });
                                                            Fragment fragment = new TranslateRequestFlowFragment();
                                                            Bundle bundle = new Bundle();
                                                            bundle.putString("", "");
                                                            fragment.setArguments(bundle);
                                                            FragmentManager fragmentManager = getFragmentManager();
                                                            // commitAllowingStateLoss lets the replace run even
                                                            // after the activity has saved its state, since this
                                                            // callback can arrive late. The cost is that the
                                                            // transaction may be lost if that state is restored.
                                                            fragmentManager.beginTransaction().replace(R.id.frame_container, fragment).commitAllowingStateLoss();
                                                        }
                                                    } catch (JSONException e) {
                                                        Toast.makeText(getActivity(), ".در ثبت درخواست شما مشکلی به وجود آمده است", Toast.LENGTH_LONG).show();
                                                        e.printStackTrace();
                                                    }
                                                }
                                            },
                                            new Response.ErrorListener() {
                                                @Override
                                                public void onErrorResponse(VolleyError error) {
                                                    // Network or server failures of the confirm request
                                                    // show a toast and log the error; the upload itself
                                                    // has already finished.
                                                    if (!isAdded()) return;
                                                    Toast.makeText(getActivity(),"در اتصال شما به سرور مشکلی به وجود آمده است", Toast.LENGTH_LONG).show();
                                                    VolleyLog.d("ErrorUrl: https://www.helpdesk-service.example/HelpDesk.WebServices/TranslateConfirm.php");
                                                    VolleyLog.d("Error: " + error.getMessage());
                                                }
                                            });

                                    // Adding request to request queue
                                    AppController.getInstance().getRequestQueue().getCache().clear();
                                    // Queued on the app-wide Volley queue, whose cache is cleared
                                    // just before.
                                    AppController.getInstance().addToRequestQueue(request);
                                }
                            }
                        });
                    }
                } else if (serverResponseCode >= HttpURLConnection.HTTP_BAD_REQUEST && serverResponseCode < HttpURLConnection.HTTP_INTERNAL_ERROR) {
                    // client error: read the error body
                    BufferedReader br = new BufferedReader(new InputStreamReader(connection.getErrorStream()));
                    // For 4xx statuses the error stream is read into response and logged, but no
                    // toast is shown.
                    String line;
                    while ((line = br.readLine()) != null) {
                        response += line;
                        Log.d("2",""+response);
                    }
                } else {
                    // any other response code
                    response = "";
                    // For any other status response is emptied first, so the toast shows only its
                    // fixed prefix.
                    uiHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            if (!isAdded()) return;
                            Toast.makeText(getActivity(), "log2" + response, Toast.LENGTH_SHORT).show();
                        }
                    });
                }

            } catch (FileNotFoundException e) {
                // Each caught failure logs the stack trace and posts a toast. The code then falls
                // through to hide the ring, dismiss the dialog and return the status read so far.
                e.printStackTrace();
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!isAdded()) return;
                        Toast.makeText(getActivity(), "File Not Found", Toast.LENGTH_SHORT).show();
                    }
                });
            } catch (MalformedURLException e) {
                e.printStackTrace();
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!isAdded()) return;
                        Toast.makeText(getActivity(), "URL error!", Toast.LENGTH_SHORT).show();
                    }
                });

            } catch (IOException e) {
                e.printStackTrace();
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!isAdded()) return;
                        Toast.makeText(getActivity(), "Cannot Read/Write File!", Toast.LENGTH_SHORT).show();
                    }
                });
            } finally {
                // Releases the HTTP connection on success and on every caught exception.
                if (connection != null) connection.disconnect();
            }
            // Reached on every path except the early no-file return. It hides the ring once the
            // upload step ends, while the confirm request, if any, continues on Volley's own
            // thread.
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    donut_progress.setVisibility(View.INVISIBLE);
                }
            });
            dialog.dismiss();
            return serverResponseCode;
        }
    }


    /**
     * Only a RESULT_OK reply to REQUEST_PICK_FILE that carries file_path is used. The path is
     * shown and stored in TranslateFileUrl, which the next button reads. A cancelled pick leaves
     * any earlier choice in place.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_PICK_FILE:
                    if (data.hasExtra("file_path")) {
                        selectedFile = new File(data.getStringExtra("file_path"));
                        filePath1.setVisibility(View.GONE);
                        filePath.setVisibility(View.VISIBLE);
                        filePath.setText(selectedFile.getPath());
                        TranslateFileUrl = selectedFile.getPath();
                    }
                    break;
            }
        }
    }

    // Back flow
    //back fragment
    @Override
    public void onResume() {
        // The root view takes focus on each resume so that its key listener receives the back key.
        super.onResume();

        getView().setFocusableInTouchMode(true);
        getView().requestFocus();

        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acting only on key-up means one press triggers one replace, not one for the down
                // event and one for the up. Back is consumed here, while all other keys return
                // false and pass through.
                if( event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK ) {
                    Fragment fragment  = new HomeFragment();
                    Bundle bundle = new Bundle();
                    FragmentManager fragmentManager = getFragmentManager();
                    android.app.FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    // Replaces this fragment with HomeFragment in the same container using slide
                    // animations, with no back-stack entry added.
                    fragmentTransaction.setCustomAnimations(R.anim.slide_in_up, R.anim.slide_in_down,R.anim.slide_out_down, R.anim.slide_out_up );
                    bundle.putString("", "");
                    fragment.setArguments(bundle);
                    fragmentTransaction.replace(R.id.frame_container, fragment).commit();
                    return true;
                }
                return false;
            }
        });
    }
}
