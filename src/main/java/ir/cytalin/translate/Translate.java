/*
 * Implements a translation screen as a support Fragment. The user types a query and picks a
 * language pair from two popup lists, and a search runs DownloadXmlTask, which fetches the service
 * response, parses it into a phrase and inflates result cards into itemContainer. The labels in
 * sourceText and destText hold the screen's state. selectSource, selectDes and onClickSwitch keep
 * them to pairs that getStateSearch turns into a mode code. The download task writes audioUrl, and
 * the header card and the Stream task read it later to play it through the shared player in
 * Constant.mp. onCreateView must run first, since it binds every view field and sets the static
 * analytics instance that searches and playback log to.
 */
package ir.cytalin.translate;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crash.FirebaseCrash;

import ir.cytalin.R;
import ir.cytalin.intentChooserLib.MaterialActivityChooserBuilder;
import ir.cytalin.staticcalass.Constant;
import ir.cytalin.utility.Functions;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class Translate extends Fragment {

    LinearLayout itemContainer;
    EditText queryInput;
    ImageView searchButton;
    RelativeLayout progressLayout;
    LinearLayout sourceSpinner;
    LinearLayout destSpinner;
    TextView sourceText;
    TextView destText;
    ImageView switchButton;
    ImageView cleanButton;
    /**
     * Absolute audio link of the last parsed result. An empty value means there is no
     * pronunciation, which keeps the play icon hidden in addViewHeader.
     */
    String audioUrl = "";
    /**
     * The search task in flight, kept so the next search can cancel it.
     */
    DownloadXmlTask downloadTask;
    /**
     * Unicode right-to-left mark, prefixed to each meaning line in addView.
     */
    public static String PRE = "\u200F";
    String logTag = "Translate";
    /**
     * Static, so all instances share it; onCreateView sets it and clickOnSearch and Stream read
     * it.
     */
    private static FirebaseAnalytics mFirebaseAnalytics;


    /**
     * Shows a modal popup of target languages under v. A pick sets the target label and forces the
     * source to the other language, so choosing English as target makes Persian the source and
     * getStateSearch yields fa_en.
     */
    private void selectDes(View v, final TextView text, final List<String> list) {
        final ListPopupWindow popup = new ListPopupWindow(getActivity());
        AdapterSpinner adapter = new AdapterSpinner(getActivity(), list);
        popup.setAnchorView(v);
        popup.setAdapter(adapter);
        popup.setModal(true);
        popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                text.setText(list.get(position));
                if (list.get(position).equals("انگلیسی"))
                    sourceText.setText("فارسی");
                else if (list.get(position).equals("فارسی"))
                    sourceText.setText("انگلیسی");
                popup.dismiss();
            }
        });
        popup.show();
    }

    /**
     * Shows a modal popup of source languages under v and sets the target so the pair stays one
     * that getStateSearch knows: English gives Persian, Persian gives English and Pinglish gives
     * Persian. The label written is sourceText itself rather than the text argument.
     */
    private void selectSource(View v, final TextView text, final List<String> list) {
        final ListPopupWindow popup = new ListPopupWindow(getActivity());
        AdapterSpinner adapter = new AdapterSpinner(getActivity(), list);
        popup.setAnchorView(v);
        popup.setAdapter(adapter);
        popup.setModal(true);
        popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                sourceText.setText(list.get(position));
                if (list.get(position).equals("انگلیسی"))
                    destText.setText("فارسی");
                else if (list.get(position).equals("فارسی"))
                    destText.setText("انگلیسی");
                else if (list.get(position).equals("پینگلیش"))
                    destText.setText("فارسی");
                popup.dismiss();
            }
        });
        popup.show();
    }


    /**
     * Adds one card for a tag group: the trimmed tag as title, then one row per entry of rMeans.
     * Each row shows that entry in the first column and the matching means entry, trimmed and
     * prefixed with PRE, in the second, so means must have at least as many entries as rMeans. The
     * view is inflated against itemContainer but attached only at the end, so a group whose tag is
     * blank adds nothing, not even an empty card.
     */
    public void addView(element t) {
        final View viewTr = LayoutInflater.from(getActivity()).inflate(R.layout.item_translate,
                itemContainer, false);
        LinearLayout innerItem = (LinearLayout) viewTr.findViewById(R.id.item_inner);
        TextView TxtTitle = (TextView) viewTr.findViewById(R.id.txtTitle);
        if (!t.getTg().trim().equals("")) {
            TxtTitle.setText(t.getTg().trim());
            for (int i = 0; i < t.getrMeans().size(); i++) {
                View singlroW = View.inflate(getActivity(), R.layout.item_means, null);
                TextView sec1 = (TextView) singlroW.findViewById(R.id.txtSecOne);
                TextView sec2 = (TextView) singlroW.findViewById(R.id.txtSecTow);
                sec1.setText(t.getrMeans().get(i));
                sec2.setText(PRE + t.getMeans().get(i).trim());
                innerItem.addView(singlroW);
            }
            itemContainer.addView(viewTr);
        }
    }

    /**
     * Adds the first card of a word result, with copy, share and web search, plus phonetic and
     * play controls when there is data for them. txtPhonetic must be non-null, and an empty one
     * leaves the phonetic view as the layout sets it. The play icon depends on audioUrl, which the
     * download task sets in doInBackground before onPostExecute calls this.
     */
    public void addViewHeader(String txtMeanings, final String txtPhonetic) {
        final View viewTr = LayoutInflater.from(getActivity()).inflate(R.layout.item_first_translate,
                itemContainer, false);

        ImageView ivPlay = (ImageView) viewTr.findViewById(R.id.playSound);
        final TextView TxtMeanings = (TextView) viewTr.findViewById(R.id.txtMean);
        TextView TxtPhonetics = (TextView) viewTr.findViewById(R.id.txtPhonetic);
        ImageView imeSearch = (ImageView) viewTr.findViewById(R.id.imgSearchWeb);
        ImageView imgCopy = (ImageView) viewTr.findViewById(R.id.imgCopy);
        ImageView imgShare = (ImageView) viewTr.findViewById(R.id.imgShare);
        TxtMeanings.setText(txtMeanings);

        if (!txtPhonetic.equals("")) {
            TxtPhonetics.setVisibility(View.VISIBLE);
            TxtPhonetics.setText("تلفظ آوایی : /" + txtPhonetic + "/");
        }
        // A null or empty audioUrl leaves the play icon as the layout has it.
        if (audioUrl != null) {
            if (!audioUrl.equals(""))
                ivPlay.setVisibility(View.VISIBLE);
        }
        ivPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts a new Stream task on each tap. It reads audioUrl when it runs, not when
                // the card was built.
                new Stream().execute();
            }
        });
        imeSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the input text at tap time, so edits made after the search change what is
                // looked up.
                String search = "http://search.example/web?q=" +
                        android.net.Uri.encode(queryInput.getText().toString()) +
                        "&period=all&filetype=any&site=";
                Functions.recyclerItemClick(getActivity(), search);
            }
        });

        imgCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies whatever the meaning view shows, through the text-only clipboard API in
                // android.text.
                ClipboardManager clipBoard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                clipBoard.setText(TxtMeanings.getText());
                Toast.makeText(getActivity(), "در کلیپ بورد کپی شد", Toast.LENGTH_LONG).show();
            }
        });
        imgShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Wraps the meaning text in a plain-text share intent and lets the chooser pick
                // the target app.
                Intent sendIntent = Functions.getShareTextIntent("text/plain",
                        TxtMeanings.getText().toString());
                new MaterialActivityChooserBuilder(getActivity())
                        .withIntent(sendIntent)
                        .withTitle("به اشتراک گذاری ترجمه با:")
                        .show();

            }
        });

        itemContainer.addView(viewTr);
    }

    /**
     * Adds the single card of a sentence result. It has the same copy, share and web search
     * actions as addViewHeader but no phonetic or play setup.
     */
    public void addViewSentences(String txtMeanings) {
        final View viewTr = LayoutInflater.from(getActivity()).inflate(R.layout.item_first_translate,
                itemContainer, false);
        final TextView TxtMeanings = (TextView) viewTr.findViewById(R.id.txtMean);
        ImageView ime_search = (ImageView) viewTr.findViewById(R.id.imgSearchWeb);
        ImageView imgCopy = (ImageView) viewTr.findViewById(R.id.imgCopy);
        ImageView imgShare = (ImageView) viewTr.findViewById(R.id.imgShare);
        TxtMeanings.setText(txtMeanings);

        ime_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String search = "http://search.example/web?q=" +
                        android.net.Uri.encode(queryInput.getText().toString()) +
                        "&period=all&filetype=any&site=";
                Functions.recyclerItemClick(getActivity(), search);
            }
        });
        imgCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipBoard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                clipBoard.setText(TxtMeanings.getText());
                Toast.makeText(getActivity(), "در کلیپ بورد کپی شد", Toast.LENGTH_LONG).show();
            }
        });
        imgShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent sendIntent = Functions.getShareTextIntent("text/plain",
                        TxtMeanings.getText().toString());
                new MaterialActivityChooserBuilder(getActivity())
                        .withIntent(sendIntent)
                        .withTitle("به اشتراک گذاری ترجمه با:")
                        .show();

            }
        });


        itemContainer.addView(viewTr);
    }

    /**
     * Starts a search from the input and the chosen pair. Old cards are cleared first, even when
     * the query is empty or the device is offline. Online with a non-empty query, it starts a new
     * DownloadXmlTask with the query and mode code. Online, it logs an analytics event even when
     * the query is empty. Offline, it shows the disconnect dialog. The soft keyboard is hidden in
     * every case.
     */
    public void clickOnSearch() {
        itemContainer.removeAllViews();
        String query = queryInput.getText().toString();
        String state = getStateSearch();
        if (Functions.isOnline(getActivity())) {
            if (query.equals(""))
                Toast.makeText(getActivity(), "عبارتی برای ترجمه وارد نشده است."
                        , Toast.LENGTH_LONG).show();
            else {
                // A search still running would add its cards to this one's.
                if (downloadTask != null)
                    downloadTask.cancel(false);
                // The two arguments arrive in doInBackground as params[0] and params[1].
                downloadTask = (DownloadXmlTask) new DownloadXmlTask().execute(query, state);
            }

            Bundle bundle = new Bundle();
            bundle.putString("service_name", "translate service");
            mFirebaseAnalytics.logEvent("clickOnTranslateRslt_" + Constant.param_source, bundle);
        } else {
            Functions.MakeDialogDisconnect(getActivity());
        }
        InputMethodManager imm = (InputMethodManager) getActivity().
                getSystemService(Context.INPUT_METHOD_SERVICE);

        imm.hideSoftInputFromWindow(queryInput.getWindowToken(), 0);
    }

    /**
     * Maps the two labels to the service's mode code: English to Persian gives en_fa, Persian to
     * English gives fa_en, and Pinglish to Persian gives pn_fa. Any other pair returns an empty
     * string, which is still sent as the mode.
     */
    public String getStateSearch() {

        String state = "";
        String source = sourceText.getText().toString();
        String des = destText.getText().toString();
        if (source.equals("انگلیسی") && des.equals("فارسی"))
            state = "en_fa";
        else if (source.equals("فارسی") && des.equals("انگلیسی"))
            state = "fa_en";
        else if (source.equals("پینگلیش") && des.equals("فارسی"))
            state = "pn_fa";
        return state;
    }

    /**
     * Swaps English and Persian. Any other pair, such as Pinglish to Persian, resets to English to
     * Persian, because Pinglish is not in the target list.
     */
    public void onClickSwitch() {
        String source = sourceText.getText().toString();
        String des = destText.getText().toString();
        if (source.equals("فارسی") && des.equals("انگلیسی")) {
            sourceText.setText("انگلیسی");
            destText.setText("فارسی");
        } else if (source.equals("انگلیسی") && des.equals("فارسی")) {
            sourceText.setText("فارسی");
            destText.setText("انگلیسی");
        } else {
            sourceText.setText("انگلیسی");
            destText.setText("فارسی");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Inflates the layout, binds every view field and wires all listeners. The other methods here
     * rely on these fields.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View viewBase = inflater.inflate(R.layout.fragment_translate, container, false);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        // Loads the app font from assets; only the query input uses it.
        Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), Constant.FONTNAME);
        itemContainer = (LinearLayout) viewBase.findViewById(R.id.itemTranslate);
        queryInput = (EditText) viewBase.findViewById(R.id.inputQuery);
        searchButton = (ImageView) viewBase.findViewById(R.id.ivSearch);
        progressLayout = (RelativeLayout) viewBase.findViewById(R.id.progressLoading);
        destSpinner = (LinearLayout) viewBase.findViewById(R.id.spinDes);
        sourceSpinner = (LinearLayout) viewBase.findViewById(R.id.spinnerSource);
        destText = (TextView) viewBase.findViewById(R.id.txtDes);
        sourceText = (TextView) viewBase.findViewById(R.id.txtSource);
        switchButton = (ImageView) viewBase.findViewById(R.id.imgSwitch);
        cleanButton = (ImageView) viewBase.findViewById(R.id.imgClean);

        queryInput.setTypeface(tf);
        queryInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the keyboard's search action starts a search and is consumed. Returning
                // false for other actions leaves them to default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    clickOnSearch();
                    handled = true;
                }
                return handled;
            }
        });

        queryInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear icon shows only while there is text. INVISIBLE keeps its layout space
                // when it is hidden.
                if (!s.toString().equals(""))
                    cleanButton.setVisibility(View.VISIBLE);
                else
                    cleanButton.setVisibility(View.INVISIBLE);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickOnSearch();
            }
        });
        cleanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Setting empty text fires the watcher above, which hides this icon.
                queryInput.setText("");
            }
        });
        switchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickSwitch();
            }
        });

        // Source offers three languages and target two. The popup callbacks read from these same
        // lists.
        final List<String> source = new ArrayList<>();
        final List<String> des = new ArrayList<>();
        source.add("انگلیسی");
        source.add("فارسی");
        source.add("پینگلیش");
        des.add("فارسی");
        des.add("انگلیسی");
        sourceSpinner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectSource(v, sourceText, source);
            }
        });
        destSpinner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectDes(v, destText, des);
            }
        });
        return viewBase;
    }


    /**
     * Fetches and parses one search in the background, then fills itemContainer on the main
     * thread. As an inner class it reads and writes the fragment's fields, including audioUrl.
     * result stays null when fetching or parsing throws, and onPostExecute reports that as no
     * result.
     */
    public class DownloadXmlTask extends AsyncTask<String, Void, String> {
        String meanTr = "";
        phrase result;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shows the loading overlay; onPostExecute hides it.
            progressLayout.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                String query = params[0];
                String state = params[1];

                // The query is URL-encoded as UTF-8, and the mode code from getStateSearch goes in
                // the mode parameter.
                String url = "http://translate.example/transliteration-service/Search?" +
                        "utm-source=cafebazaar&q=" + URLEncoder.encode(query, "UTF-8")
                        + "&mode=" + state + "&se=mobile";
                String rspns = Functions.getUrlContents(url);
                if (!rspns.equals(null)) {
                    Log.e("FINISH", "DOWNLOAD SITE");
                    // Bold tags become spaces so the words they wrapped stay apart, and line-break
                    // tags are dropped before parsing.
                    rspns = rspns.replace("<b>", " ");
                    rspns = rspns.replace("<br>", "");
                    rspns = rspns.replace("</b>", " ");
                    rspns = rspns.replace("<br>", "");
                    Parser p = new Parser();
                    // If the parser returns null, the next line throws, the catch below handles it
                    // and result stays null.
                    result = p.parser(rspns, getActivity());
                    // The phrase carries a relative path, which becomes an absolute link on the
                    // service host. A null or empty path clears audioUrl, so an earlier result's
                    // audio is not reused.
                    if (result.getUrl() != null)
                        if (!result.getUrl().equals(""))
                            audioUrl = "http://translate.example" + result.getUrl();
                        else audioUrl = "";
                    else
                        audioUrl = "";
                    Log.e("SEN", result.getMode());
                    if (result.getMode().equals("word")) {
                        Log.e("f m", result.getFirstMean());
                        Log.e("ph", result.getPhonetic());
                        for (int i = 0; i < result.getTg().size(); i++) {
                            meanTr += "<b>" + "/" + result.getTg().get(i).getTg() + "/" + "</b>" + "<br>" + "<br>";
                            Log.e("i=" + Integer.toString(i), "tag" + result.getTg().get(i).getTg());
                            Log.e("%%%%%", Integer.toString(result.getTg().get(i).getMeans().size()));
                            for (int j = 0; j < result.getTg().get(i).getMeans().size(); j++) {
                                Log.e("$$$$", Integer.toString(j));
                                meanTr += "-" + result.getTg().get(i).getMeans().get(j) + "<br>" +
                                        result.getTg().get(i).getrMeans().get(j) + "<br>" + "<br>";
                            }
                        }
                    } else if (result.getMode().equals("sentence")) {
                        for (int i = 0; i < result.getWord().size(); i++) {
                            Log.e("word", result.getWord().get(i));
                            Log.e("word", result.getwMean().get(i));
                            meanTr += result.getWord().get(i) +
                                    "<br>" + result.getwMean().get(i) + "<br>";

                        }
                    }
                }

            }catch (Exception e){
                // Any failure is logged and reported to Firebase Crash Reporting instead of being
                // thrown, and the task still returns normally.
                FirebaseCrash.log(logTag+":DownloadXmlTask doInBackground");
                FirebaseCrash.logcat(Log.ERROR,
                        logTag+":DownloadXmlTask doInBackground",e+"");
                FirebaseCrash.report(e);
            }
            // onPostExecute works from result, not from this value.
            return "";
        }

        @Override
        protected void onPostExecute(String s) {
            // The overlay is hidden before the activity check, so it goes away on every path.
            progressLayout.setVisibility(View.GONE);
            // The user left the screen meanwhile, so there is no activity to show the result in.
            if (getActivity() == null)
                return;
            // A word result gives a header card followed by one card per tag group. A sentence
            // result gives a single card. Any other mode shows nothing and no toast.
            if (result != null) {
                if (result.getMode().equals("word")) {
                    addViewHeader(result.getFirstMean(), result.getPhonetic());
                    for (int i = 0; i < result.getTg().size(); i++)
                        addView(result.getTg().get(i));
                } else if (result.getMode().equals("sentence")) {
                    addViewSentences(result.getmMean());
                }
            } else {
                Toast.makeText(getActivity(), "نتیجه ای برای عبارت شما یافت نشد.", Toast.LENGTH_LONG).show();
            }

        }

    }


    /**
     * A shared player that is playing is released and replaced with a fresh one, so later Stream
     * tasks can reset and reuse Constant.mp. A paused or idle player is left as it is.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (Constant.mp != null)
            if (Constant.mp.isPlaying()) {
                Constant.mp.release();
                Constant.mp = new android.media.MediaPlayer();
            }

    }

    // AsyncTask that plays the pronunciation of the word
    private class Stream extends AsyncTask<String, Void, String> {
        /**
         * Keeps this default unless playback starts without an exception, in which case it becomes
         * right.
         */
        String streamStatus = "Exception Caught";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                // reset returns the shared player to its idle state so a new data source can be
                // set after an earlier play. prepare is synchronous, so it runs here off the main
                // thread.
                Constant.mp.reset();
                Constant.mp.setDataSource(audioUrl);
                Constant.mp.prepare();
                if (!Constant.mp.isPlaying()) {
                    Constant.mp.start();
                }
                Bundle bundle = new Bundle();
                bundle.putString("service_name", "translate service");
                // The analytics event is logged only after playback has started.
                mFirebaseAnalytics.logEvent("clickOnPronunTranslate_" + Constant.param_source, bundle);
                streamStatus = "right";
            } catch (Exception e) {
                FirebaseCrash.log(logTag + ":Stream doInBackground");
                FirebaseCrash.logcat(Log.ERROR,
                        logTag + ":Stream doInBackground", e + "");
                FirebaseCrash.report(e);
            }
            return streamStatus;
        }

        @Override
        protected void onPostExecute(String s) {
            onPlayResult(s);
        }

        /**
         * Called with streamStatus after each attempt; it has no body here.
         */
        protected void onPlayResult(String s) {

        }
    }

}
