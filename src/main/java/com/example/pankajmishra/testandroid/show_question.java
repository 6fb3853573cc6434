/*
 * Shows one question at a time from the list of ids passed by the selection screen. Each question
 * is fetched by a GetQuestions task, whose onPostExecute fills the question, four options, correct
 * answer, counter label and an optional explanation row. _CurrentQuestionCounter is the 1-based
 * number shown in the label. The Previous and Next handlers use it to pick which list index to
 * fetch and then move it, always before the reply is drawn. The back button asks for confirmation,
 * and an ad banner is loaded on create.
 */
package com.example.pankajmishra.testandroid;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TableRow;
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

public class show_question extends ActionBarActivity {
    /**
     * Rewritten with the wcf_address base and the requested question id on every fetch.
     */
    String URL= "http://api.quizservice.example/SAService.svc/GetQuestionDetails/1" ;
    ProgressDialog progress=null;
    public int _backButtonPressed=0;
    public ArrayList<String> _arrlistIds=new ArrayList<String>();
    String _launchType="1";
    /**
     * Starts at 0. LoadQuestions makes it 1 for the first question, and the label shows this value
     * as is.
     */
    private int _CurrentQuestionCounter=0;
    private int _TotalQuestionSelected=10;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.show_question);

        AdRequest adRequest = new AdRequest.Builder().build();
        AdView mAdView = (AdView) findViewById(R.id.adView);
        mAdView.loadAd(adRequest);
        URL =this.getResources().getString(R.string.wcf_address) + "GetQuestionDetails/1";
        // Ids put in the "SelectedQuesIds" extra by the selection screen, in the order they will
        // be stepped through.
        _arrlistIds=(ArrayList)getIntent().getSerializableExtra("SelectedQuesIds");
        String TempNoQues=getIntent().getStringExtra("TotalNumber");
        _launchType=getIntent().getStringExtra("launch");
        _TotalQuestionSelected= Integer.parseInt(TempNoQues);
        // The list size replaces the parsed count. If the server returned 8 ids for a selection of
        // 10, navigation and the label use 8.
        _TotalQuestionSelected=_arrlistIds.size();
        LoadQuestions();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        boolean handled;
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.quizsite.example"));
            startActivity(browserIntent);
            return true;
        }
        else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }
    public void exitAPP(){
        new AlertDialog.Builder(this)
                .setTitle("Trying to exit")
                .setMessage("Do you want exit QuizApp app?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                        System.exit(0);
                    }

                })
                .setNegativeButton("No", null)
                .show();
    }

    /**
     * "Yes" finishes only this activity, so the user goes back to whatever screen started it.
     */
    @Override
    public void onBackPressed() {
        new AlertDialog.Builder(this)
                .setTitle("Trying to exit")
                .setMessage("Do you want to go back to main Menu?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }

                })
                .setNegativeButton("No", null)
                .show();
    }
    /**
     * The counter is raised right after execute. onPostExecute is posted to the UI thread and runs
     * only after this returns, so the first label reads "Question No. 1". An empty list makes
     * get(0) throw; that is caught here, so no question loads and the counter stays 0.
     */
    protected void LoadQuestions(){
        try{
            String[] Ids={_arrlistIds.get(0),"1","1"};
            GetQuestions quest=new GetQuestions();
            quest.execute(Ids);
            _CurrentQuestionCounter=_CurrentQuestionCounter+1;
        }
        catch (Exception e){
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
     * The index fetched is that of the previous question, counter-2 as the counter is 1-based, and
     * index 0 again from question 1. Once the counter reaches 1 it stays at 1.
     */
    public void onPreviousButtonClick(View v) {
        // Counter 3 fetches index 1 (question 2) and the counter becomes 2, while counter 1
        // fetches index 0 and stays 1. Counter 0 only occurs if the first load failed: the
        // question label is then set to "Test" and index 0 is fetched.
        Integer tempCounter=Math.max(_CurrentQuestionCounter-2,0);

        //Load New question
        if(_CurrentQuestionCounter-1<0){tempCounter=0;TextView txtQuestion = (TextView)findViewById(R.id.lblQuestion);txtQuestion.setText("Test");}
        // Keeps the index inside the list, e.g. a total of 5 and an index of 6 become index 4.
        if(tempCounter+1>_TotalQuestionSelected){tempCounter=_TotalQuestionSelected-1;}
        String[] Ids={_arrlistIds.get(tempCounter),"3","3"};

        GetQuestions quest=new GetQuestions();
        quest.execute(Ids);

        //Update Counter
        if(_CurrentQuestionCounter-1==0){}
        else {_CurrentQuestionCounter=_CurrentQuestionCounter-1;}

    }
    /**
     * Example with total 5: counter 2 fetches index 2 (question 3) and the counter becomes 3.
     * Counter 4 sets counter 5 and index 4 on the first check, the middle step takes it to 6, and
     * the last check brings it back to 5. At counter 5 the index is clamped to 4, so the last
     * question is reloaded and the counter stays 5.
     */
    public void onNextButtonClick(View v) {
        Integer tempCounter=_CurrentQuestionCounter;
        if((_CurrentQuestionCounter+1)==_TotalQuestionSelected){_CurrentQuestionCounter=_TotalQuestionSelected;tempCounter=_TotalQuestionSelected-1;}
        //Load New question
        if(tempCounter+1>_TotalQuestionSelected){tempCounter=_TotalQuestionSelected-1;}
        String[] Ids={_arrlistIds.get(tempCounter),"2","2"};
        //Update Counter
        if((_CurrentQuestionCounter+1)== _TotalQuestionSelected){  }
        else {_CurrentQuestionCounter=_CurrentQuestionCounter+1;}

        if((_CurrentQuestionCounter+1)>_TotalQuestionSelected){_CurrentQuestionCounter=_TotalQuestionSelected;}

        GetQuestions quest=new GetQuestions();
        quest.execute(Ids);

    }
    /**
     * Fetches the details of one question; params[0] is its id and the other params are not read.
     */
    public class GetQuestions extends AsyncTask<String, String, String>{
        private Exception exception;
        ProgressDialog progressDialog;
        public GetQuestions(){
            progressDialog=new ProgressDialog(getApplicationContext());
        }
        @Override
        protected void onPreExecute(){
            LoadProgress();
       }
        protected String doInBackground(String... params) {
            String QuestionId="";
            String result="1";
            try{
                QuestionId=params[0];
               // An id of "42" requests base + "GetQuestionDetails/42". The base comes from the
               // wcf_address resource and the result is written to the shared URL field.
               URL=  show_question.this.getResources().getString(R.string.wcf_address) +  "GetQuestionDetails/" + QuestionId;

                DefaultHttpClient httpClient =new DefaultHttpClient();
                HttpGet httpget = new HttpGet(URL);
                httpget.setHeader("Accept", "application/json");
                httpget.setHeader("Content-type", "application/json; charset=utf-8");
                HttpResponse response=httpClient.execute(httpget);
                int statusCode= response.getStatusLine().getStatusCode();
                if(statusCode==200){
                    HttpEntity e= response.getEntity();
                    int len= 4096; // fixed, as a chunked reply has no Content-Length
                    StringBuffer sb=new StringBuffer(len);
                    InputStreamReader isr= new InputStreamReader(e.getContent(),"UTF-8");
                    int read;
                    char[] buff=new char[len];
                    while ((read=isr.read(buff,0,len-1))>0){
                        sb.append(buff,0,read);
                    }
                    result=sb.toString();
                    isr.close();
                    return result;
                }
                else{
                    // A status such as "500" is not JSON, so onPostExecute shows the error toast
                    // and the current question stays on screen.
                    result=Integer.toString(statusCode);
                    return result;
                }
            }
            catch(ClientProtocolException e){
                e.printStackTrace();

            }
            catch(IOException e){
                e.printStackTrace();
            }
            catch(Exception e){
                e.printStackTrace();

            }
            // On failure the question id is handed back instead of a response body
            result=QuestionId;
            return result;
        }

        /**
         * Every row in "Table" writes to the same views, so if several rows come back, the last
         * one is what stays on screen.
         */
        protected void onPostExecute(String res) {

            try {
                res=convertStandardJSONString(res);
                JSONObject jsonReply =new JSONObject(res);
                JSONArray jsonMainNode=jsonReply.getJSONArray("Table");
                for (int i = 0; i < jsonMainNode.length(); i++) {
                    JSONObject c = jsonMainNode.getJSONObject(i);
                    String quesId=  c.getString("QuesId");
                    // Get Question
                    String ques=c.getString("Question");
                    // Turns each doubled single quote into one, e.g. "It''s" becomes "It's". The
                    // same is done for every answer field, the correct answer and the explanation.
                    ques=ques.replace("''","\'");
                    String ans1=c.getString("Ans1").replace("''","\'");
                    String ans2=c.getString("Ans2").replace("''","\'");
                    String ans3=c.getString("Ans3").replace("''","\'");
                    String ans4=c.getString("Ans4").replace("''","\'");
                    String rightAns=c.getString("CorrectAns").replace("''","\'");
                    String explanation=c.getString("Explanation").replace("''","\'");

                    TextView txtQuestion= (TextView)findViewById(R.id.lblQuestion);
                    txtQuestion.setText(ques);

                    TextView txtOption1=(TextView)findViewById(R.id.lblOption1);
                    txtOption1.setText("1) " + ans1);

                    TextView txtOption2=(TextView)findViewById(R.id.lblOption2);
                    txtOption2.setText("2) " + ans2);

                    TextView txtOption3=(TextView)findViewById(R.id.lblOption3);
                    txtOption3.setText("3) " + ans3);

                    TextView txtOption4=(TextView)findViewById(R.id.lblOption4);
                    txtOption4.setText("4) " + ans4);

                    TextView txtRightAns=(TextView)findViewById(R.id.lblRightAns);
                    // The correct answer is shown as a number matching the "1) " to "4) " prefixes
                    // of the options.
                    txtRightAns.setText("Correct Answer: Option " + rightAns);

                    TextView txtQuesCounter=(TextView)findViewById(R.id.lblQuestionCounter);
                    // Replaced right away by the branch below: launch type "1" shows "Of N"
                    // instead of the total.
                    txtQuesCounter.setText("Question No. " +show_question.this._CurrentQuestionCounter + " Of " + show_question.this._TotalQuestionSelected );
                    if(_launchType.equals("1")){
                        txtQuesCounter.setText("Question No. " + show_question.this._CurrentQuestionCounter + " Of N");}
                    else{
                        txtQuesCounter.setText("Question No. " + show_question.this._CurrentQuestionCounter + " Of " + show_question.this._TotalQuestionSelected );}

                    // Visibility is set both ways because the same views are reused for every
                    // question. A blank explanation after a filled one would otherwise leave the
                    // old row showing.
                    if(isNullOrBlank(explanation)){
                        TableRow tbExplanation= (TableRow)findViewById(R.id.tbExplanation);
                        tbExplanation.setVisibility(View.GONE);
                    }
                    else
                    {
                        TableRow tbExplanation= (TableRow)findViewById(R.id.tbExplanation);
                        tbExplanation.setVisibility(View.VISIBLE);
                        TextView txtOptionExplanation = (TextView) findViewById(R.id.lblExplanation);
                        txtOptionExplanation.setText("Explanation: " + explanation);
                    }

                    super.onPostExecute(res);
                }
            }
            catch (JSONException e){
                e.printStackTrace();
                Toast.makeText(getApplicationContext(), "Could not load the question. Please try again.", Toast.LENGTH_LONG).show();
            }
        }
        /**
         * True for null, "" and whitespace-only text such as "   ".
         */
        public boolean isNullOrBlank(String param) {
            return param == null || param.trim().length() == 0;
        }
        // Unwraps the service's JSON-in-a-string reply into plain JSON, taking off one level of
        // escapes so that quotes and backslashes inside values stay escaped
        public  String convertStandardJSONString(String data_json) {
            // Each backslash-plus-char pair becomes just the char. The two chars \" become ", and
            // \\\" becomes \" because the first pair gives one backslash and the next pair gives
            // the quote.
            data_json = data_json.replaceAll("\\\\(.)", "$1");
            data_json = data_json.replace("\"{", "{");
            data_json = data_json.replace("}\",", "},");
            data_json = data_json.replace("}\"", "}");
            return data_json;
        }

    }
}
