/*
 * Drives each network layer the screens use against the test backend: HttpClient form posts,
 * ApiRequester through Retrofit and ProgressSubscriber, HttpRequest, and netframe's ZejiaService,
 * plus a ProgressSubscriber fed by hand. Every callback result, success or error, goes through
 * answer into the shared answers list, and the tests wait on that list's size before reading it.
 * Params are signed with StrUtils.signParams, and the sign test recomputes the backend's own sign
 * through reflection to check that both ends agree. The progress listener is set through a static
 * call, so it is cleared after each test.
 */
package com.allatia.shanqi.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Looper;

import com.allatia.netframe.ZejiaService;
import com.allatia.netframe.interfaces.RxProgressSubscriberStartListener;
import com.allatia.shanqi.JobTestBase;
import com.allatia.shanqi.common.util.HttpRequest;
import com.allatia.shanqi.common.util.StrUtils;
import com.allatia.shanqi.http.callback.CancelableCallback;
import com.allatia.shanqi.model.constant.ApiUrls;
import com.allatia.shanqi.model.constant.GlobalState;
import com.allatia.shanqi.progress.ProgressHandler;
import com.allatia.shanqi.progress.ProgressManager;
import com.allatia.shanqi.subscriber.ProgressSubscriber;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import rx.subjects.PublishSubject;
import server.BackendServer;

/** The network layers the screens call, against the backend stand-in. */
public class NetworkLayersTest extends JobTestBase {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Results in arrival order. Indexes match request order only where a test waits for each
     * answer before sending the next request.
     */
    private final List<Object> answers = new ArrayList<Object>();

    @After
    public void dropProgressListener() {
        // Runs after each test so a listener set in one test does not receive reports from
        // another.
        ProgressManager.setListener(null);
    }

    /** Each answer must come on the main thread, where the screens touch their views. */
    private void answer(Object o) {
        // Fails the test from inside the callback if a layer delivers its result on a background
        // thread.
        assertTrue("answered off the main thread", Looper.myLooper() == Looper.getMainLooper());
        answers.add(o);
    }

    /**
     * Takes alternating keys and values, so signed("uid", "10002") gives {uid=10002, sign=…}. An
     * odd count throws at kv[i + 1], and a repeated key keeps its last value. The "key=value" list
     * follows the HashMap's iteration order, and sign is added only after the list is built, so it
     * is never signed itself.
     */
    private HashMap<String, String> signed(String... kv) throws Exception {
        HashMap<String, String> params = new HashMap<String, String>();
        for (int i = 0; i < kv.length; i += 2) {
            params.put(kv[i], kv[i + 1]);
        }
        List<String> list = new ArrayList<String>();
        for (Map.Entry<String, String> e : params.entrySet()) {
            list.add(e.getKey() + "=" + e.getValue());
        }
        params.put("sign", StrUtils.signParams(list));
        return params;
    }

    private CancelableCallback<JSONObject> callback() {
        // Both outcomes land in answers, so a failure also counts toward a waitFor size; the tests
        // tell them apart with instanceof.
        return new CancelableCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject o) {
                answer(o);
            }

            @Override
            public void onFailure(Throwable e) {
                answer(e);
            }
        };
    }

    /** The sign the backend stand-in expects for the params it received. */
    private static String serverSign(JSONObject received) throws Exception {
        // Copies every key the echo holds, sign included, as a string. Calling invoke with a null
        // target requires the backend's sign(Map) to be static.
        Map<String, String> p = new HashMap<String, String>();
        for (Iterator<String> keys = received.keys(); keys.hasNext(); ) {
            String k = keys.next();
            p.put(k, received.getString(k));
        }
        Method sign = BackendServer.class.getDeclaredMethod("sign", Map.class);
        sign.setAccessible(true);
        return (String) sign.invoke(null, p);
    }

    @Test
    public void formPostsRetrofitAndRxRequestsReachTheBackendAndAnswerOnTheMainThread() throws Exception {
        // The backend's bike detail for uid 10002 is expected to report electricity "80".
        HttpClient.getInstance().post("", ApiUrls.bikeDetailUrl, signed("uid", "10002"), new HttpClient.HttpCallback() {
            @Override
            public void onSuccess(String result) {
                answer(result);
            }

            @Override
            public void onFailure() {
                answer("failure");
            }
        });
        waitFor(() -> answers.size() == 1);
        JSONObject detail = new JSONObject((String) answers.get(0));
        assertEquals("200", detail.getString("resultCode"));
        assertEquals("80", detail.getJSONObject("resultContent").getString("electricity"));

        // ApiRequester: a JSON body through Retrofit and the app's converters, the answer through ProgressSubscriber,
        // the download reported by ProgressManager's interceptor
        final long[] progress = {0, -1, 0};
        // progress holds {bytesRead, contentLength, number of done reports}. contentLength starts
        // at -1, so the equality checked below only holds once a report has set it.
        ProgressManager.setListener(new ProgressHandler() {
            @Override
            protected void onProgress(long bytesRead, long contentLength, boolean done) {
                progress[0] = bytesRead;
                progress[1] = contentLength;
                progress[2] += done ? 1 : 0;
            }
        });
        ApiRequester.getInstance().requestWithCacheFlag(context, ApiUrls.bikeDetailUrl, signed("uid", "10003"), callback(), false);
        // The answer and the final progress report arrive separately, so the test waits for both.
        waitFor(() -> answers.size() == 2 && progress[2] > 0);
        JSONObject viaRetrofit = (JSONObject) answers.get(1);
        assertEquals("10003", viaRetrofit.getJSONObject("resultContent").getString("uid"));
        // Bytes read equal to the content length means the whole body was reported.
        assertEquals(progress[1], progress[0]);
        assertTrue(progress[0] > 0);

        // HttpRequest adds the token and signs; the test endpoint echoes what it received
        GlobalState.token = "tok-30";
        Map<String, String> params = new HashMap<String, String>();
        params.put("zz", "sss");
        new HttpRequest(ApiUrls.TEST_URL, params).execute(new HttpRequest.HttpCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                answer(e);
            }

            @Override
            public void onResponse(String response, int id) {
                answer(response);
            }
        });
        waitFor(() -> answers.size() == 3);
        // The test endpoint returns the params it received under resultContent.
        JSONObject echo = new JSONObject((String) answers.get(2)).getJSONObject("resultContent");
        assertEquals("sss", echo.getString("zz"));
        assertEquals("tok-30", echo.getString("token"));

        // netframe: ZejiaService through RequestAPI, a start listener told of the start
        final boolean[] started = {false};
        // The final flag is true here and false in the failure test.
        new ZejiaService().doRequest(context, ApiUrls.TEST_URL, signed("n", "1"), new RxProgressSubscriberStartListener<JSONObject>() {
            @Override
            public void start() {
                started[0] = true;
            }

            @Override
            public void onError(Throwable e) {
                answer(e);
            }

            @Override
            public void onNext(JSONObject o) {
                answer(o);
            }
        }, true);
        waitFor(() -> answers.size() == 4);
        // start() must have been called before the answer came.
        assertTrue(started[0]);
        assertEquals("1", ((JSONObject) answers.get(3)).getJSONObject("resultContent").getString("n"));
    }

    @Test
    public void signCoversEveryParamAsTheServerChecksOverFormAndJsonBodies() throws Exception {
        // values a form or JSON body must carry unchanged for the sign to hold
        String[] kv = {"content", "车 坏了&a=b+c", "bikeId", "10001"};
        GlobalState.token = "tok/31";
        Map<String, String> params = new HashMap<String, String>();
        params.put(kv[0], kv[1]);
        params.put(kv[2], kv[3]);
        // execute2 sends a form body; ApiRequester.request below sends a JSON body.
        new HttpRequest(ApiUrls.TEST_URL, params).execute2(new HttpRequest.Callback2() {
            @Override
            public void onError2(Call request, Exception e, int id) {
                answer(e);
            }

            @Override
            public void onSuccess(String ret, int id) {
                answer(ret);
            }
        });
        // Waiting before the second request fixes index 0 as the form answer and index 1 as the
        // JSON answer.
        waitFor(() -> answers.size() == 1);
        ApiRequester.getInstance().request(context, ApiUrls.TEST_URL, signed(kv), callback());
        waitFor(() -> answers.size() == 2);
        JSONObject form = new JSONObject((String) answers.get(0)).getJSONObject("resultContent");
        JSONObject json = ((JSONObject) answers.get(1)).getJSONObject("resultContent");
        assertEquals(kv[1], form.getString("content"));
        assertEquals("tok/31", form.getString("token"));
        // The sign recomputed from the params as received must equal the sign the client sent.
        assertEquals(serverSign(form), form.getString("sign"));
        assertEquals(kv[1], json.getString("content"));
        assertEquals(serverSign(json), json.getString("sign"));
    }

    @Test
    public void failedRequestsReachEachLayersErrorCallback() throws Exception {
        // HTTP 404 on a path the backend has not
        HttpClient.getInstance().post("", ApiUrls.BASE + "no/such", signed("a", "1"), new HttpClient.HttpCallback() {
            @Override
            public void onSuccess(String result) {
                answer(result);
            }

            @Override
            public void onFailure() {
                answer("failure");
            }
        });
        // a 200 answer that is no JSON object: the converter gives none, the subscriber reports an error
        ApiRequester.getInstance().requestWithCacheFlag(context, ApiUrls.BASE + "message/page", signed("id", "1"), callback(), false);
        new ZejiaService().doRequest(context, ApiUrls.BASE + "no/such", signed("a", "1"), new RxProgressSubscriberStartListener<JSONObject>() {
            @Override
            public void start() {
            }

            @Override
            public void onError(Throwable e) {
                answer(e);
            }

            @Override
            public void onNext(JSONObject o) {
                answer(o);
            }
        }, false);
        // All three requests are in flight at once, so their order is not fixed; the checks below
        // count by kind, not by index.
        waitFor(() -> answers.size() == 3);
        // HttpClient's failure reaches its callback as the plain string "failure".
        assertTrue(answers.toString(), answers.contains("failure"));
        int errors = 0;
        for (Object o : answers) {
            errors += o instanceof Throwable ? 1 : 0;
        }
        // The ApiRequester and ZejiaService failures each arrive as a Throwable, making exactly 2.
        assertEquals(answers.toString(), 2, errors);
    }

    @Test
    public void cancelledSubscriberUnsubscribesTellsTheCallbackAndDeliversNothingMore() throws Exception {
        final int[] cancels = {0};
        CancelableCallback<JSONObject> callback = new CancelableCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject o) {
                // Added directly rather than through answer; this test checks cancellation, not
                // the delivery thread.
                answers.add(o);
            }

            @Override
            public void onCancel() {
                cancels[0]++;
            }
        };
        // A PublishSubject takes the place of a request, so the test chooses exactly when each
        // answer is emitted.
        PublishSubject<JSONObject> answersToCome = PublishSubject.create();
        ProgressSubscriber<JSONObject> subscriber = new ProgressSubscriber<JSONObject>(callback, context);
        answersToCome.subscribe(subscriber);
        answersToCome.onNext(new JSONObject());
        // Cancelling between the two emissions must unsubscribe the subscriber and call onCancel
        // exactly once.
        subscriber.cancel();
        answersToCome.onNext(new JSONObject());
        assertTrue(subscriber.isUnsubscribed());
        assertEquals(1, cancels[0]);
        // Only the answer emitted before the cancel is counted.
        assertEquals(1, answers.size());
    }
}
