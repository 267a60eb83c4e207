/*
 * Wraps two kinds of background HTTP work behind a single shared instance. startFetch launches a
 * JsonReadTask that downloads a URL and parses the body as a JSON object. On the UI thread that
 * task then stores the result and clears isRunning, and callers poll isRunning, getQuestions and
 * getErrorString for the outcome. sendQuestions launches a PostTask that reads the locally stored
 * questions, posts each one as a form to an insert endpoint, and deletes it locally once the
 * server answers 200.
 */
package com.caldanix.biblequiz.util;

import android.content.Context;
import android.os.AsyncTask;

import com.caldanix.biblequiz.SubmitQuestionsActivity;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;
import org.json.JSONObject;

public class ServerCommunicationObject {
	private JsonReadTask task;
	private JSONObject jsonResponse = null;
	/**
	 * True from startFetch until the fetch task's onPostExecute runs; once a poll sees false,
	 * jsonResponse and errorString hold that fetch's outcome.
	 */
	private boolean isRunning;
	private String errorString;
	/**
	 * Shared by every PostTask run so only one upload pass walks the question database at a time;
	 * getQuestionLock creates it on first use.
	 */
	private static Lock mCommunicationLock;
	private static ServerCommunicationObject instance = null;

	private ServerCommunicationObject()
	{

	}

	public static ServerCommunicationObject getInstance()
	{
		// Creates the instance on the first call and returns that same object afterwards, so all
		// callers share one fetch state.
		if(instance == null)
			instance = new ServerCommunicationObject();

		return instance;
	}

	public void startFetch(String serverUrl)
	{
		// Clears the previous outcome before starting, so a poller never mixes this fetch with a
		// response or error left from an earlier one.
		isRunning = true;
		errorString = null;
		jsonResponse = null;
		task = new JsonReadTask();
		// Only params[0] is read by the task; the two null entries are never used.
		task.execute( new String[]{serverUrl, null, null});


	}

	public String getErrorString() {
		return errorString;
	}

	public void cancel() {
		if(task != null)
			task.cancel(true);
	}

	public JSONObject getQuestions() {
		return jsonResponse;
	}

	public boolean isRunning() {
		return isRunning;
	}

	public void sendQuestions(Context context)
	{
		new PostTask().execute(context);
	}

	private static Lock getQuestionLock()
	{
		if(mCommunicationLock == null)
			mCommunicationLock = new ReentrantLock();

		return mCommunicationLock;
	}

	private class JsonReadTask extends AsyncTask<String, Void, JSONObject> {
		private String jsonResult;

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject result = null;
			try {

				// Setup connection
				URL url = new URL(params[0]);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();

				// Fetch result
				if (conn.getResponseCode() == 200) {
					// Response received OK
					BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
					StringBuffer jsonb = new StringBuffer();
					String nextLine = "";
					while ((nextLine = bufferedReader.readLine()) != null) {
						jsonb.append(nextLine);
					}
					bufferedReader.close();
					jsonResult = jsonb.toString();
				}

				// A JSON syntax error reports the parser's message, while a NullPointerException
				// reports a fixed communication-failure message; result stays null in both cases.
				try {
					result = new JSONObject(jsonResult);
				} catch (JSONException e) {
					errorString = e.getMessage();
					e.printStackTrace();
				} catch (NullPointerException e)
				{
					errorString = "Kunde inte kommunicera med servern";
				}
			} catch (IOException e) {
				// Network failures while opening or reading the connection land here and report
				// their localized message, leaving result null.
				errorString = e.getLocalizedMessage();
				e.printStackTrace();
			}


			return result;
		}

		/**
		 * Reads only the first line of the stream. A read failure yields an empty builder, and an
		 * empty stream yields the text null because append receives a null String.
		 */
		private StringBuilder inputStreamToString(InputStream is) {
			String rLine = "";
			StringBuilder answer = new StringBuilder();
			BufferedReader rd = new BufferedReader(new InputStreamReader(is));

			try {
				rLine = rd.readLine();
				answer.append(rLine);
			}
			catch (IOException e) {
			}
			return answer;
		}

		@Override
		protected void onPostExecute(JSONObject result)
		{
			// Runs on the UI thread after doInBackground, so a poller on that thread sees
			// isRunning and jsonResponse change together.
			isRunning = false;
			jsonResponse = result;
		}

	}

	private class PostTask extends AsyncTask<Context, Void, Void>
	{
		@Override
		protected Void doInBackground(Context... params)
		{
			Lock lock = null;
			try {

				// Taking the shared lock first makes a second sendQuestions wait rather than post
				// the same stored questions again.
				lock = getQuestionLock();
				lock.lock();
				
				QuestionDBHelper db = new QuestionDBHelper(params[0]);

				for(Integer qId : db.getAllQuestions())
				{
					SubmitQuestionsActivity.Question q = db.getQuestion(qId);
					if(q != null)
					{
						// The endpoint can be overridden with the biblequiz.insertUrl system
						// property; otherwise the built-in default is used.
						int success = sendQuestion(System.getProperty("biblequiz.insertUrl", "https://quiz-backend.example/biblequiz/insert.php"), q);
						// A question is deleted locally only after a 200 reply, so rejected ones
						// stay queued for the next send; an IOException ends the whole pass and
						// leaves the remaining questions in place.
						if(success == 200)
						{
							db.deleteQuestion(qId);
						}
					}
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// Released in finally so a failed pass never blocks later uploads; the null check
				// covers a failure before the lock was obtained.
				if(lock != null)
					lock.unlock();
			}

			return null;
		}

		private int sendQuestion(String path, SubmitQuestionsActivity.Question question) throws IOException {

			URL url = new URL(path);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();

			// Builds a form-encoded body in which each text field is UTF-8 URL-encoded, for
			// example the question Who wrote Acts? becomes question=Who+wrote+Acts%3F; level is
			// appended in its string form without encoding.
			String urlParameters = URLEncoder.encode(question.question, "UTF-8");

			urlParameters = "question=" + urlParameters;

			String correctEscaped = URLEncoder.encode(question.correct, "UTF-8");

			urlParameters += "&correct=" + correctEscaped;

			String error1Escaped = URLEncoder.encode(question.error1, "UTF-8");
			urlParameters += "&error1=" + error1Escaped;

			String error2Escaped = URLEncoder.encode(question.error2, "UTF-8");
			urlParameters += "&error2=" + error2Escaped;

			String error3Escaped = URLEncoder.encode(question.error3, "UTF-8");
			urlParameters += "&error3=" + error3Escaped;

			String referenceEscaped = URLEncoder.encode(question.reference, "UTF-8");
			urlParameters += "&reference=" + referenceEscaped;
			urlParameters += "&level=" + question.level;

			conn.setRequestMethod("POST");
			conn.setRequestProperty("USER-AGENT", "Mozilla/5.0");

			// Send post request
			conn.setDoOutput(true);
			DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
			// writeBytes keeps only the low byte of each char, which is enough here because the
			// URL-encoded parts contain ASCII only.
			wr.writeBytes(urlParameters);
			wr.flush();
			wr.close();

			// The status code is the only result; the response body is never read.
			return conn.getResponseCode();
		}
	}
}
