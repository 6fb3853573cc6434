/*
 * Lets the user pick how many questions to load, fetches a random set of question ids for that
 * count in the background, and then opens a question screen with them. The spinner's selected text
 * drives both the request path and the "TotalNumber" extra. The "launch" extra read in onCreate
 * decides what the screen shows and which activity comes next: "3" opens show_question_quiz and
 * anything else opens show_question. The reply is parsed from a "Table" array of rows with a
 * "QuesId" field.
 */
package com.example.pankajmishra.testandroid;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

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

public class selection_menu extends ActionBarActivity {
    public static  Toast transitionToast = null;
    private String[] array_spinner;
    /**
     * Filled by GetQuestionsIds.onPostExecute on the UI thread and passed on as the
     * "SelectedQuesIds" extra.
     */
    public ArrayList<String> _arrlistIds=new ArrayList<String>();
    /**
     * Rebuilt from the wcf_address string resource in onCreate and again in doInBackground, so the
     * literal here is only the starting value.
     */
    String URL= "http://api.quizservice.example/SAService.svc/GetRandomCategoryQuestionIds/1-10" ;
    Integer _CategoryID=1;
    Integer _NoOfQuestions=10;
    /**
     * Overwritten from the "launch" extra in onCreate. "1" hides the textNo view, and "3" later
     * routes to show_question_quiz.
     */
    String _LaunchType="1";
    @Override

    protected void onCreate(Bundle savedInstanceState) {
        Bundle b = getIntent().getExtras();
        _LaunchType = b.getString("launch");

        super.onCreate(savedInstanceState);
        // The count in this path is fixed at 10, but doInBackground rebuilds the URL with the
        // count picked in the spinner.
        URL =this.getResources().getString(R.string.wcf_address) + "GetRandomCategoryQuestionIds/1-10";
        setContentView(R.layout.selection_menu);
        // The spinner values are strings, and the selected one goes straight into the request
        // path, e.g. "30" gives ".../GetRandomCategoryQuestionIds/1-30".
        array_spinner=new String[5];
        array_spinner[0]="10";
        array_spinner[1]="20";
        array_spinner[2]="30";
        array_spinner[3]="40";
        array_spinner[4]="50";
        Spinner s = (Spinner) findViewById(R.id.spinner);
        ArrayAdapter adapter = new ArrayAdapter(this,
                android.R.layout.simple_spinner_item, array_spinner);
        s.setAdapter(adapter);

        TextView view = (TextView)findViewById(R.id.textView1);
        view.setText("General Knowledge Questions and Answers");
        TextView txtViewMessge = (TextView) findViewById(R.id.textNo);
        // For launch type "1" the textNo view gets the launch value and is then hidden.
        if(_LaunchType.equals("1"))
        {
            txtViewMessge.setText(_LaunchType);
            txtViewMessge.setVisibility(View.INVISIBLE);
            _NoOfQuestions=0;
        }


        _CategoryID=1;
    }

    /**
     * Passes {category id, selected count, "1"} to the task, and doInBackground reads only the
     * first two. The toast shows at once, and navigation happens later in onPostExecute when the
     * reply arrives.
     */
    public void onButtonClick(View v) {
        Spinner spinner = (Spinner)findViewById(R.id.spinner);
        String numberOfQuestion=spinner.getSelectedItem().toString();
        String[] Ids={Integer.toString(_CategoryID),numberOfQuestion,"1"};
        Toast.makeText(getApplicationContext(), "Loading....", Toast.LENGTH_LONG).show();
        GetQuestionsIds quest=new GetQuestionsIds();
        quest.execute(Ids);



    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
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
    /**
     * Finishes this activity when the user confirms, then ends the whole process with
     * System.exit(0).
     */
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
     * Returns one of three strings: the reply body, the HTTP status code as text, or the category
     * id after an exception. onPostExecute treats all three as JSON.
     */
    public class GetQuestionsIds extends AsyncTask<String, String, String>{
        private Exception exception;

        protected String doInBackground(String... params) {
            String categoryId="1";
            String result="1";
            try{
                categoryId=params[0];
                String noOfQuestion=params[1];

                // Only the count varies here, after a fixed "1-" prefix, so a count of "20"
                // requests ".../GetRandomCategoryQuestionIds/1-20". The base address comes from
                // the wcf_address string resource.
                URL= selection_menu.this.getResources().getString(R.string.wcf_address) + "GetRandomCategoryQuestionIds/1-" + noOfQuestion;
                DefaultHttpClient httpClient =new DefaultHttpClient();
                HttpGet httpget = new HttpGet(URL);
                httpget.setHeader("Accept", "application/json");
                httpget.setHeader("Content-type", "application/json; charset=utf-8");
                HttpResponse response=httpClient.execute(httpget);
                // A non-200 status comes back as text such as "404". new JSONObject("404") then
                // throws in onPostExecute, so the user sees the error toast.
                int statusCode= response.getStatusLine().getStatusCode();
                if(statusCode==200){
                    HttpEntity e= response.getEntity();
                    // A fixed buffer, as the reply may come chunked with no Content-Length; each read
                    // takes at most len-1 chars.
                    int len= 4096;
                    StringBuffer sb=new StringBuffer(len);
                    InputStreamReader isr= new InputStreamReader(e.getContent(),"UTF-8");
                    int read;
                    char[] buff=new char[len];
                    // Reads until the stream reports end with -1, appending only the chars
                    // actually read in each pass.
                    while ((read=isr.read(buff,0,len-1))>0){
                        sb.append(buff,0,read);
                    }
                    result=sb.toString();
                    isr.close();
                    return result;
                }
                else{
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
            // On failure the category id is handed back instead of a response body
            result=categoryId;
            return result;
        }

        /**
         * Runs on the UI thread, so it can read the spinner and start the next activity directly.
         */
        protected void onPostExecute(String res) {

            try {
                res=convertStandardJSONString(res);
                JSONObject jsonReply =new JSONObject(res);
                JSONArray jsonMainNode=jsonReply.getJSONArray("Table");
                // Cleared first so that a second button press sends only the new ids, not these
                // appended to the previous list.
                _arrlistIds.clear();
                for (int i = 0; i < jsonMainNode.length(); i++) {
                    JSONObject c = jsonMainNode.getJSONObject(i);
                    _arrlistIds.add(c.getString("QuesId"));
                }
                Spinner spinner = (Spinner)findViewById(R.id.spinner);
                // Read when the reply arrives, so if the spinner changed while loading, this count
                // can differ from the one requested.
                String tempTotalQues=spinner.getSelectedItem().toString();
                Intent intent;
                if(_LaunchType.equals("3")){
                intent = new Intent(selection_menu.this, show_question_quiz.class);
                }
                else
                {
                    intent = new Intent(selection_menu.this, show_question.class);
                }
                intent.putExtra("SelectedQuesIds", _arrlistIds);
                intent.putExtra("TotalNumber",tempTotalQues);
                intent.putExtra("launch",_LaunchType);
                startActivity(intent);
                super.onPostExecute(res);
            }
            catch (JSONException e){
                e.printStackTrace();
                Toast.makeText(getApplicationContext(), "Could not load the questions. Please try again.", Toast.LENGTH_LONG).show();
            }
        }



        // Unwraps the service's JSON-in-a-string reply into plain JSON
        public  String convertStandardJSONString(String data_json) {
            // Example: the reply "{\"Table\":[...]}" wrapped in quotes loses every backslash,
            // giving "{"Table":[...]}" in quotes. The quote before "{" and after "}" are then
            // dropped, leaving {"Table":[...]}.
            data_json = data_json.replace("\\", "");
            data_json = data_json.replace("\"{", "{");
            data_json = data_json.replace("}\",", "},");
            data_json = data_json.replace("}\"", "}");
            return data_json;
        }

    }


}
