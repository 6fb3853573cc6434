/*
 * Runs a multiple-choice quiz screen: it takes a list of question ids from the starting Intent,
 * fetches one question at a time as JSON from a web service, and fills a question label and four
 * radio buttons with it. Each fetch runs in a GetQuestions task. Its background step returns the
 * response body or a fallback string. Its UI step unescapes, parses and shows the result and
 * stores the right option number in _CorrectAnswer. _CurrentQuestionCounter is the 1-based number
 * of the shown question; LoadQuestions and the next and previous handlers turn it into a list
 * index, start a fetch and move it, and the label reads it when the fetch finishes. The four
 * option handlers compare their own number with _CorrectAnswer and colour their button.
 */
package com.example.pankajmishra.testandroid;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class show_question_quiz extends ActionBarActivity {

    /**
     * Replaced in onCreate and again before every request, from the wcf_address string resource
     * plus a question id, so this starting value is never the one a fetch requests.
     */
    String URL = "http://service.learndaily.example/SAService.svc/GetQuestionDetails/1";

    ProgressDialog progress = null;
    public int _backButtonPressed = 0;
    /**
     * Question ids in quiz order; the 1-based counter minus one indexes it, and every fetch sends
     * one of these ids.
     */
    public ArrayList<String> _arrlistIds = new ArrayList<String>();
    /**
     * Option number, as text, of the right answer for the shown question; set from CorrectAns when
     * a question loads and matched against "1" to "4" by the click handlers.
     */
    public String _CorrectAnswer = "0";
    /**
     * 1-based number of the shown question, 0 until LoadQuestions starts the first fetch.
     */
    private int _CurrentQuestionCounter = 0;
    /**
     * Overwritten in onCreate by the size of the id list.
     */
    private int _TotalQuestionSelected = 10;
    /**
     * Set once the right option is picked, so later picks do nothing; cleared when the next
     * question finishes loading.
     */
    public Boolean _CorrectAnsFound = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.show_question_quiz);

        AdRequest adRequest = new AdRequest.Builder().build();
        AdView mAdView = (AdView) findViewById(R.id.adView);
        mAdView.loadAd(adRequest);

        URL = getResources().getString(R.string.wcf_address) +"GetQuestionDetails/1";
        // Unchecked cast of the serialized extra; the list needs at least one id for LoadQuestions
        // to fetch anything.
        _arrlistIds = (ArrayList<String>)getIntent().getSerializableExtra("SelectedQuesIds");

        String TempNoQues = getIntent().getStringExtra("TotalNumber");
        _TotalQuestionSelected = Integer.parseInt(TempNoQues);
        // The list size replaces the parsed TotalNumber, so the counter bounds match the ids
        // actually available.
        _TotalQuestionSelected = _arrlistIds.size();

        LoadQuestions();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        boolean handled = false;
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings)
        {
            // The settings item opens the site in a browser; any other item goes to the default
            // handling.
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.learndaily.example"));
            startActivity(browserIntent);
            handled = true;
        }
        else
        {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    public void exitAPP() {
        new AlertDialog.Builder(this)
                .setTitle("Trying to exit")
                .setMessage("Do you want exit LearnDaily app?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // finish closes this screen and System.exit then ends the whole process.
                        finish();
                        System.exit(0);
                    }
                }).setNegativeButton("No", null).show();
    }

    @Override
    public void onBackPressed() {
        new AlertDialog.Builder(this)
                .setTitle("Trying to exit")
                .setMessage("Do you want to go back to main Menu?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only this activity is finished, so the previous screen on the back stack
                        // shows again.
                        finish();
                    }
                }).setNegativeButton("No", null).show();

    }

    protected void LoadQuestions() {
        try {
            // doInBackground reads only the first element; the two trailing values are passed but
            // not read.
            String[] Ids = {_arrlistIds.get(0) , "1","1"};
            GetQuestions quest = new GetQuestions();
            quest.execute(Ids);
            // The counter becomes 1 before the fetch finishes, so onPostExecute labels it question
            // 1. With an empty id list the get above throws, the catch logs it, and the counter
            // stays 0.
            _CurrentQuestionCounter = _CurrentQuestionCounter + 1;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public void LoadProgress() {

    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    /**
     * One fetch of one question: doInBackground runs off the UI thread and returns a string that
     * onPostExecute parses on the UI thread. An AsyncTask runs only once, so every fetch creates a
     * new instance.
     */
    public class GetQuestions extends AsyncTask<String, String, String>
    {
        ProgressDialog progressDialog = new ProgressDialog(getApplicationContext());
        @Override
        protected void onPreExecute()
        {
            LoadProgress();
        }

        @Override
        protected String doInBackground(String... params) {
            String questionId = "";
            try
            {
                questionId = params[0];
                // The first parameter becomes the last segment of the request path.
                URL = getResources().getString(R.string.wcf_address) +"GetQuestionDetails/"+questionId;
                DefaultHttpClient httpClient = new DefaultHttpClient();
                HttpGet httpget = new HttpGet(URL);
                httpget.setHeader("Accept", "application/json");
                httpget.setHeader("Content-type", "application/json; charset=utf-8");
                HttpResponse response = httpClient.execute(httpget);

                int status = response.getStatusLine().getStatusCode();

                HttpEntity e;
                // A non-200 status returns the code itself, for example "404", which is not a JSON
                // object, so onPostExecute lands in its JSONException branch and shows the retry
                // toast.
                if (status == 200)
                {
                    e = response.getEntity();
                }
                else
                    return Integer.toString(status);

                // read the response
                int bufferSize = 4096;
                StringBuffer sb = new StringBuffer(bufferSize);
                java.io.Reader reader = new InputStreamReader(e.getContent(),
                        "UTF-8");
                char[] buff = new char[bufferSize];

                int cnt;
                // Reads up to 4096 chars at a time until read returns -1 at the end of the stream,
                // appending each chunk in order.
                while ((cnt = reader.read(buff, 0, buff.length)) > 0) {
                    sb.append(buff, 0, cnt);
                }
                String body = sb.toString();
                reader.close();
                return body;

            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e)
            {
                e.printStackTrace();
            }
            // After any exception the question id is returned instead; like a status code it fails
            // JSON parsing and leads to the toast.
            return questionId;
        }

        @Override
        protected void onPostExecute(String res)
        {

            try
            {
                // The old choice and the red and green colours are cleared before parsing, so they
                // are reset even when parsing then fails.
                RadioGroup rg = (RadioGroup)findViewById(R.id.radioGroup);
                rg.clearCheck();

                RadioButton myRB1 = (RadioButton)findViewById(R.id.radioButton1);
                myRB1.setTextColor(Color.BLACK);
                RadioButton myRB2 = (RadioButton)findViewById(R.id.radioButton2);
                myRB2.setTextColor(Color.BLACK);
                RadioButton myRB3 = (RadioButton)findViewById(R.id.radioButton3);
                myRB3.setTextColor(Color.BLACK);
                RadioButton myRB4 = (RadioButton)findViewById(R.id.radioButton4);
                myRB4.setTextColor(Color.BLACK);
                // Re-enables answering for the incoming question.
                _CorrectAnsFound = false;

                String ques;
                String ans1;
                String ans2;
                String ans3;
                String ans4;
                String rightAns;
                String Explanation;

                // This takes off one level of escapes; escaped quotes inside question text stay
                // escaped.
                res = convertStandardJSONString(res);
                JSONObject jsonReply = new JSONObject(res);
                JSONArray jsonMainNode = jsonReply.getJSONArray("Table");
                // Each row overwrites the same views and _CorrectAnswer, so with several rows the
                // last one stays shown; with zero rows the previous texts and counter label
                // remain.
                for (int i = 0; i < jsonMainNode.length(); i++)
                {
                    JSONObject c = jsonMainNode.getJSONObject(i);
                    String quesId = c.getString("QuesId");
                    ques = c.getString("Question");
                    // Doubled single quotes from the service are collapsed, so don''t becomes
                    // don't; the same is done for every field below.
                    ques = ques.replace("''","'");
                    ans1 = c.getString("Ans1");
                    ans1 = ans1.replace("''","'");
                    ans2 = c.getString("Ans2");
                    ans2 = ans2.replace("''","'");
                    ans3 = c.getString("Ans3");
                    ans3 = ans3.replace("''","'");
                    ans4 = c.getString("Ans4");
                    ans4 = ans4.replace("''","'");
                    rightAns = c.getString("CorrectAns");
                    rightAns = rightAns.replace("''","'");
                    Explanation = c.getString("Explanation");
                    Explanation = Explanation.replace("''","'");
                    TextView txtQuestion;
                    txtQuestion = (TextView)findViewById(R.id.lblQuestion);
                    txtQuestion.setText(ques);

                    RadioButton txtOption1;
                    txtOption1 = (RadioButton)findViewById(R.id.radioButton1);
                    txtOption1.setText(ans1);

                    RadioButton txtOption2;
                    txtOption2 = (RadioButton)findViewById(R.id.radioButton2);
                    txtOption2.setText(ans2);

                    RadioButton txtOption3;
                    txtOption3 = (RadioButton)findViewById(R.id.radioButton3);
                    txtOption3.setText(ans3);

                    RadioButton txtOption4;
                    txtOption4 = (RadioButton)findViewById(R.id.radioButton4);
                    txtOption4.setText(ans4);

                    _CorrectAnswer = rightAns;
                    TextView txtQuesCounter = (TextView)findViewById(R.id.lblQuestionCounter);
                    // The counter is read when the fetch finishes, after the handler that started
                    // it has already moved it.
                    txtQuesCounter.setText("Question No. " + _CurrentQuestionCounter + " Of " +  _TotalQuestionSelected );
                    super.onPostExecute(res);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(getApplicationContext(), "Could not load the question. Please try again.", Toast.LENGTH_SHORT).show();
            }
        }

        public boolean isNullOrBlank(String param) {
            // True for null, empty or whitespace-only text.
            return param == null || param.trim().length() == 0;
        }

        // The service returns the JSON as an escaped string; unwrap it into plain JSON
        public String convertStandardJSONString(String data_json) {
            // The service returns the JSON as an escaped string. Removing one level of escapes and
            // the quotes around nested objects turns it back into plain JSON.
            data_json = data_json.replaceAll("\\\\(.)", "$1");
            // Worked example: a body of "{\"Table\":[{\"QuesId\":\"7\"}]}" reads
            // "{"Table":[{"QuesId":"7"}]}" after the unescape above; this step drops the opening
            // quote and the last step drops the closing one, leaving {"Table":[{"QuesId":"7"}]}.
            data_json = data_json.replace("\"{", "{");
            // Handles a quoted object that is followed by a comma, so the quote after its closing
            // brace goes while the comma stays.
            data_json = data_json.replace("}\",", "},");
            data_json = data_json.replace("}\"","}");
            return data_json;
        }

    }

    public void onPreviousButtonClick(View view) {
        // The 1-based counter less 2 is the previous question's index, 0 at the first. With
        // counter 3 of 10, index 1 is fetched and the counter drops to 2.
        Integer tempCounter = Math.max(_CurrentQuestionCounter - 2, 0);
        // Reached when the counter is below 1, as when the first fetch never started; the label
        // gets placeholder text and index 0 is fetched.
        if (_CurrentQuestionCounter - 1 <0) {
            tempCounter = 0;
            TextView txtQuestion = (TextView)findViewById(R.id.lblQuestion);
            txtQuestion.setText("Test");
        }

        // Keeps the index inside the list when the counter runs past the total.
        if (tempCounter + 1 > _TotalQuestionSelected)
            tempCounter = _TotalQuestionSelected - 1;

        String[] Ids = {_arrlistIds.get(tempCounter) , "3","3"};
        GetQuestions quest = new GetQuestions();
        quest.execute(Ids);

        // At question 1 the first question is fetched again and the counter stays 1.
        if (_CurrentQuestionCounter - 1 != 0)
            _CurrentQuestionCounter = _CurrentQuestionCounter - 1;
    }

    public void onNextButtonClick(View view)
    {
        // The 1-based counter equals the 0-based index of the following question: counter 8 of 10
        // fetches index 8, the ninth question, and then becomes 9.
        Integer tempCounter = _CurrentQuestionCounter;
        // Moving onto the last question: with counter 9 of 10, index 9 is fetched, and the steps
        // below push the counter to 11, then pin it at 10 with the completion toast.
        if (_CurrentQuestionCounter + 1 == _TotalQuestionSelected) {
            _CurrentQuestionCounter = _TotalQuestionSelected;
            tempCounter = _TotalQuestionSelected  - 1;
        }
        // Already on the last question, counter 10 of 10 gives index 10, which is pulled back to
        // 9, so the last question is fetched again and the toast repeats.
        if (tempCounter + 1 > _TotalQuestionSelected)
            tempCounter = _TotalQuestionSelected - 1;

        String[] Ids = {_arrlistIds.get(tempCounter) , "2","2"};

        if (_CurrentQuestionCounter + 1 != _TotalQuestionSelected)
            _CurrentQuestionCounter = _CurrentQuestionCounter + 1;
        if (_CurrentQuestionCounter + 1 > _TotalQuestionSelected) {
            _CurrentQuestionCounter = _TotalQuestionSelected;
            Toast.makeText(getApplicationContext(), "All Questions Completed.", Toast.LENGTH_SHORT).show();
        }
        GetQuestions quest = new GetQuestions();
        quest.execute(Ids);
    }

    /**
     * Each option handler works the same way for its own number: a wrong pick turns red and
     * answering stays open, the right pick turns green and blocks all four handlers until the next
     * question loads.
     */
    public void onClick1(View v) {
        if (_CorrectAnsFound == false) {
            RadioButton myRB = (RadioButton)findViewById(R.id.radioButton1);
            if (_CorrectAnswer.equals("1")) {
                GetToastForAnswerClick(true);
                myRB.setTextColor(Color.GREEN);
                _CorrectAnsFound = true;
            }
            else {
                GetToastForAnswerClick(false);
                myRB.setTextColor(Color.RED);
            }
        }
    }

    public void onClick2(View v) {
        if (_CorrectAnsFound == false) {
            RadioButton myRB = (RadioButton) findViewById(R.id.radioButton2);
            if (_CorrectAnswer.equals("2"))
            {
                GetToastForAnswerClick(true);
                myRB.setTextColor(Color.GREEN);
                _CorrectAnsFound = true;
            } else {
                GetToastForAnswerClick(false);
                myRB.setTextColor(Color.RED);
            }
        }
    }

    public void onClick3(View v) {
        if (_CorrectAnsFound == false)
        {
            RadioButton myRB = (RadioButton)findViewById(R.id.radioButton3);
            if (_CorrectAnswer.equals("3")) {
                GetToastForAnswerClick(true);
                myRB.setTextColor(Color.GREEN);
                _CorrectAnsFound = true;
            }
            else {
                GetToastForAnswerClick(false);
                myRB.setTextColor(Color.RED);
            }
        }
    }

    public void onClick4(View v) {
        if (_CorrectAnsFound == false) {
            RadioButton myRB = (RadioButton)findViewById(R.id.radioButton4);
            if (_CorrectAnswer.equals("4")) {
                GetToastForAnswerClick(true);
                myRB.setTextColor(Color.GREEN);
                _CorrectAnsFound = true;
            }
            else {
                GetToastForAnswerClick(false);
                myRB.setTextColor(Color.RED);
            }
        }
    }

    /**
     * Shows a short toast saying whether the pick was right.
     */
    private void GetToastForAnswerClick(Boolean isCorrect) {
        if (isCorrect)
            Toast.makeText(getApplicationContext(), "Correct! Good Job", Toast.LENGTH_SHORT).show();
        else
            Toast.makeText(getApplicationContext(), "Wrong..Try Again", Toast.LENGTH_SHORT).show();
    }

}
