/*
 * Runs HTTP requests and file downloads on a cached thread pool shared by every instance, and
 * reports each one through a TaskCallback. Each send method stores the task id in the callback,
 * then submits an HttpRequestTask. The constructor used and the fields it leaves null decide the
 * request: download, JSON body, form params, or params plus files. On the worker thread, run calls
 * onStart, waits the optional delay and makes the call. It then calls onCompleteWithResult,
 * onComplete or onError, and onStop comes last in every case.
 */
package com.taltetro.mystudiolib.httpbase;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.taltetro.mystudiolib.httputils.ApiClient;
import com.taltetro.angui.model.net.CommonResult;
import app.util.AppLog;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

// Http请求池
public class HttpRequestPool {
    /**
     * Static, so one pool serves all instances; whichever constructor runs first creates it
     * lazily, and it is never reset to null.
     */
    private static ExecutorService executor;
    private Context context;

    // 自动初始化
    public HttpRequestPool(BaseUi ui) {
        this.context = ui.getContext();
        if (executor == null) {
            executor = Executors.newCachedThreadPool();
        }
    }

    public HttpRequestPool(BaseFragment fragment) {
        this.context = fragment.getActivity();
        if (executor == null) {
            executor = Executors.newCachedThreadPool();
        }
    }

    /**
     * The task id is kept only in the callback's progress field; it is not passed to
     * HttpRequestTask.
     */
    public void sendGet(int task, TaskCallback notifyTo, int delay) {
        notifyTo.setProgress(task);
        try {
            // With api, params and files all null, the task sends nothing: run leaves result null
            // and reports onComplete.
            executor.execute(new HttpRequestTask(context, null, null, null, notifyTo, delay));
        } catch (Exception e) {
            // If submission throws, the shared executor is shut down. Because the constructors
            // only create one while the field is null, no instance gets a new pool afterwards.
            executor.shutdown();
        }
    }

    public void sendGetWithUrl(int task, String url, TaskCallback notifyTo, int delay) {
        notifyTo.setProgress(task);
        try {
            // The six-argument constructor with null params and files makes run call appclient.get
            // on url.
            executor.execute(new HttpRequestTask(context, url, null, null, notifyTo, delay));
        } catch (Exception e) {
            executor.shutdown();
        }
    }

    public void downloadFile(int task, String url, String filePath, TaskCallback notifyTo, int delay) {
        notifyTo.setProgress(task);
        try {
            // The five-argument constructor sets downloadPath, so run calls appclient.downloadFile
            // and reports a JSON CommonResult instead of a response body.
            executor.execute(new HttpRequestTask(context, url, filePath, notifyTo, delay));
        } catch (Exception e) {
            executor.shutdown();
        }
    }

    public void sendGetWithParams(int task, String url, String jsonParams, TaskCallback notifyTo, boolean postJson, int delay) {
        notifyTo.setProgress(task);
        try {
            // A non-null jsonParams makes run send it with appclient.postJson; a null one makes
            // run call appclient.get.
            executor.execute(new HttpRequestTask(context, url, jsonParams, notifyTo, postJson, delay));
        } catch (Exception e) {
            executor.shutdown();
        }
    }

    public void sendPost(int task, String api, HashMap<String, ? extends Object> params, TaskCallback notifyTo, int delay) {
        notifyTo.setProgress(task);

        try {
            // Null files routes run to appclient.postForm, or to appclient.postMultipart when
            // files is given; a null params map instead makes run do a GET on api.
            executor.execute(new HttpRequestTask(context, api, params, null, notifyTo, delay));
        } catch (Exception e) {
            executor.shutdown();
        }
    }

    public void sendPostWithFiles(int task, String api, HashMap<String, ? extends Object> params, List<String> files, TaskCallback notifyTo, int delay) {
        notifyTo.setProgress(task);

        try {
            executor.execute(new HttpRequestTask(context, api, params, files, notifyTo, delay));
        } catch (Exception e) {
            executor.shutdown();
        }
    }

    /**
     * Holds one request's inputs. run checks them in a fixed order: api, then params, then
     * downloadPath, then jsonParams, then files.
     */
    private class HttpRequestTask implements Runnable {
        private Context _context;
        private String jsonParams, downloadPath;
        private String api;
        private HashMap<String, ? extends Object> params;
        private TaskCallback notifyTo;
        private List<String> files;
        /**
         * Milliseconds to sleep on the worker thread before the request; zero or a negative value
         * means no wait.
         */
        private int delay = 0;

        public HttpRequestTask(Context context, String api, HashMap<String, ? extends Object> params, List<String> files, TaskCallback notifyTo, int delay) {
            _context = context;
            this.api = api;
            this.params = params;
            this.files = files;
            this.notifyTo = notifyTo;
            this.delay = delay;
            downloadPath = null;
            jsonParams = null;

        }

        public HttpRequestTask(Context context, String api, String downloadPath, TaskCallback notifyTo, int delay) {
            _context = context;
            this.api = api;
            params = null;
            files = null;
            jsonParams = null;
            this.downloadPath = downloadPath;
            this.notifyTo = notifyTo;
            this.delay = delay;
        }

        public HttpRequestTask(Context context, String api, String jsonParams, TaskCallback notifyTo, boolean postJson, int delay) {
            _context = context;
            this.api = api;
            params = null;
            files = null;
            downloadPath = null;
            this.jsonParams = jsonParams;
            this.notifyTo = notifyTo;
            this.delay = delay;
        }

        @Override
        public void run() {
            try {
                // 开始
                notifyTo.onStart();

                // 延迟执行
                if (delay > 0) {
                    // An interrupt here skips both the request and onError; the outer catch logs
                    // it, and onStop still runs.
                    Thread.sleep(delay);
                }

                try {
                    String result = null;

                    if (api != null) {
                        ApiClient appclient = new ApiClient(api, _context);

                        // 无参数
                        if (params == null) {

                            // 不是下载文件
                            if (downloadPath == null) {
                                if (jsonParams == null) {
                                    AppLog.debug("appclient get");
                                    result = appclient.get();
                                    AppLog.debug("result:" + result);
                                } else {
                                    AppLog.debug("appclient get");
                                    result = appclient.postJson(jsonParams);
                                    AppLog.debug("result:" + result);
                                }
                            } else {
                                AppLog.debug("appclient download file");
                                boolean r = appclient.downloadFile(downloadPath);

                                if (r) {
                                    // For example, a successful download yields the JSON of
                                    // CommonResult(0, "success", true), and a failed one
                                    // CommonResult(-1, "failed", false).
                                    result = JSON.toJSONString(new CommonResult(0, "success", r));
                                } else {
                                    result = JSON.toJSONString(new CommonResult(-1, "failed", r));
                                }

                                AppLog.debug("result:" + result);
                            }
                        } else {

                            // 上传文件
                            if (files != null) {
                                AppLog.debug("taskpool:file post");
                                result = appclient.postMultipart(params, files);
                                AppLog.debug("result:" + result);
                            } else {
                                AppLog.debug("taskpool:post");
                                result = appclient.postForm(params);
                                AppLog.debug("result:" + result);
                            }
                        }

                    }

                    AppLog.debug("taskpool:onComplete");

                    if (result != null) {
                        // An exception thrown by onCompleteWithResult or onComplete is also caught
                        // below and reported through onError.
                        notifyTo.onCompleteWithResult(result);
                    } else {
                        notifyTo.onComplete();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    // 出错
                    notifyTo.onError(e.getMessage());
                }

            } catch (Exception e) {
                // Catches failures outside the request block, such as from onStart, the sleep or
                // onError itself; these are only logged.
                e.printStackTrace();
            } finally {
                try {
                    // 结束
                    notifyTo.onStop();
                } catch (Exception ie) {
                    ie.printStackTrace();
                }
            }
        }

    }
}
