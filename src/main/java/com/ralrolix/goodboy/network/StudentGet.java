/*
 * Sends the app's student-side requests to one HTTP server and reports each result to a view
 * callback. The constructor builds a Retrofit instance with a Gson converter and creates the
 * StudentApi proxy from it. Each public method asks that proxy for a Call, enqueues it and returns
 * at once. When the answer arrives, the body's error field picks the branch: the text "ok" leads
 * to the view's success method, and any other value leads to its fail method with the server's
 * errmsg. The methods keep no per-request state between them, so they can be called in any order
 * and more than once.
 */
package com.ralrolix.goodboy.network;

import com.ralrolix.goodboy.entities.ContentEntity;
import com.ralrolix.goodboy.entities.ListEntity;
import com.ralrolix.goodboy.entities.MapEntity;
import com.ralrolix.goodboy.entities.StringEntity;
import com.ralrolix.goodboy.init.StudentApi;
import com.ralrolix.goodboy.view.CharacterView;
import com.ralrolix.goodboy.view.FollowStoryView;
import com.ralrolix.goodboy.view.FollowTeacherView;
import com.ralrolix.goodboy.view.OrderDetailView;
import com.ralrolix.goodboy.view.PublishVideoView;
import com.ralrolix.goodboy.view.StartClassView;
import com.ralrolix.goodboy.view.StudentMainView;
import com.ralrolix.goodboy.view.StudentProfileView;
import com.ralrolix.goodboy.view.UpdateProfileView;
import com.ralrolix.goodboy.view.WorkView;

import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 学生端的网络请求
 */
public class StudentGet {

    private  static final MediaType MEDIA_TYPE_PNG=MediaType.parse("image/jpg");
    private Map<String,Object> map=new HashMap<String,Object>();
    /**
     * Read only in the constructor, where it produces studentApi, and kept as a field after that.
     */
    private Retrofit retrofit;
    /**
     * Every request method goes through this proxy. It is set once in the constructor and never
     * reassigned, so each method relies on construction having finished.
     */
    private StudentApi studentApi;

    /**
     * Each new instance builds its own Retrofit and proxy, so creating a StudentGet per screen
     * repeats this setup every time.
     */
    public StudentGet(){
        // Retrofit requires the base URL to end in a slash so that the relative paths declared in
        // StudentApi resolve under it. The client comes from StatusInterceptor.client(), so
        // whatever that client configures applies to every call made here. Gson turns each JSON
        // body into the entity type named by the matching StudentApi method.
        retrofit = new Retrofit.Builder()
                .baseUrl("https://www.kids-learning.example/")
                .client(StatusInterceptor.client())
                .addCallAdapterFactory(RxJavaCallAdapterFactory .create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        // retrofit.create returns a dynamic proxy that turns each StudentApi method call into a
        // Call. No network traffic happens until a Call is enqueued.
        studentApi=retrofit.create(StudentApi.class);
    }


    //获取个人资料
    public void getUserProfile(String id,final StudentProfileView studentProfileView){
        // Building the Call only describes the request. The id goes to the server unchanged, with
        // no check on the client.
        Call<MapEntity> call=studentApi.getStudentProfile(id);
        // enqueue runs the request in the background and returns at once, so getUserProfile
        // returns before the view hears anything. The outcome reaches studentProfileView later
        // through one of the two callback methods below.
        call.enqueue(new Callback<MapEntity>() {
            @Override
            public void onResponse(Call<MapEntity> call, Response<MapEntity> response) {
                // The literal comes first in equals, so a null error field does not throw and
                // simply takes the fail branch. For example, a body with error "ok" hands its
                // content to successProfile. A body with error "fail" and errmsg "no user" calls
                // failProfile("no user"). The match is case-sensitive, so "OK" also takes the fail
                // branch.
                if ("ok".equals(response.body().getError())){
                    // getContent is passed straight through, so the view receives the MapEntity
                    // content exactly as Gson built it, with no copying or reshaping here.
                    studentProfileView.successProfile(response.body().getContent());
                }else{
                    studentProfileView.failProfile(response.body().getErrmsg());
                }
            }

            // Reached when no usable response is obtained, such as a network error, an HTTP error
            // status or a body Gson cannot parse. The view always gets the same fixed retry message
            // here, never the Throwable. Each request ends in exactly one success or fail call on its
            // view.
            @Override
            public void onFailure(Call<MapEntity> call, Throwable t) {
                studentProfileView.failProfile("网络问题请稍后重试");
            }
        });

    }

    //获取指定个人资料
    public void getSomeProfile(String cid,String id,final StudentProfileView studentProfileView){
        // cid and id are both forwarded unchanged to StudentApi.getUserProfile. Results land on
        // the same successProfile and failProfile methods as getUserProfile, with nothing marking
        // which request produced them.
        Call<MapEntity> call=studentApi.getUserProfile(cid,id);
        call.enqueue(new Callback<MapEntity>() {
            @Override
            public void onResponse(Call<MapEntity> call, Response<MapEntity> response) {
                if ("ok".equals(response.body().getError())){
                    studentProfileView.successProfile(response.body().getContent());
                }else{
                    studentProfileView.failProfile(response.body().getErrmsg());
                }
            }

            @Override
            public void onFailure(Call<MapEntity> call, Throwable t) {
                studentProfileView.failProfile("网络问题请稍后重试");
            }
        });

    }

    //获取家庭信息
    public void getFamilyProfile(String uid,final StudentProfileView studentProfileView){
        // Family data is delivered through the same successProfile and failProfile pair as the two
        // profile requests. Since all three read a MapEntity, the view receives content of the
        // same entity type whichever method ran.
        Call<MapEntity> call=studentApi.getFamilyProfile(uid);
        call.enqueue(new Callback<MapEntity>() {
            @Override
            public void onResponse(Call<MapEntity> call, Response<MapEntity> response) {
                if ("ok".equals(response.body().getError())){
                    studentProfileView.successProfile(response.body().getContent());
                }else{
                    studentProfileView.failProfile(response.body().getErrmsg());
                }
            }

            @Override
            public void onFailure(Call<MapEntity> call, Throwable t) {
                studentProfileView.failProfile("网络问题请稍后重试");
            }
        });

    }

    //更新头像
    public void updateHeadImage(String id,String imageurl,final UpdateProfileView updateProfileView){
        // Both the id and the image URL are forwarded as given. The image itself must already be
        // reachable at imageurl, because this method sends only the string.
        Call<ContentEntity> call=studentApi.updateHeadImage(id,imageurl);
        call.enqueue(new Callback<ContentEntity>() {
            @Override
            public void onResponse(Call<ContentEntity> call, Response<ContentEntity> response) {
                if ("ok".equals(response.body().getError())){
                    // The success text is a fixed string chosen here, not taken from the server.
                    // Any content the server returns for an avatar update is therefore ignored.
                    updateProfileView.successUpdate("更新头像成功");
                }else{
                    updateProfileView.failUpdate(response.body().getErrmsg());
                }
            }

            @Override
            public void onFailure(Call<ContentEntity> call, Throwable t) {
                updateProfileView.failUpdate("网络问题请稍后重试");
            }
        });

    }

    //更性格评定
    public void updateCharacter(String id,String character_level,final UpdateProfileView updateProfileView){
        // character_level is passed to the server unchanged, and nothing is checked on the client.
        Call<ContentEntity> call=studentApi.updateCharacter(id,character_level);
        call.enqueue(new Callback<ContentEntity>() {
            @Override
            public void onResponse(Call<ContentEntity> call, Response<ContentEntity> response) {
                if ("ok".equals(response.body().getError())){
                    // Most profile updates report 修改成功 on success. Rating submissions, meaning
                    // this method and updateParent, report 提交成功 instead.
                    updateProfileView.successUpdate("提交成功");
                }else{
                    updateProfileView.failUpdate(response.body().getErrmsg());
                }
            }

            @Override
            public void onFailure(Call<ContentEntity> call, Throwable t) {
                updateProfileView.failUpdate("网络问题请稍后重试");
            }
        });

    }

    //更性生日
    public void updateBirth(String id,String birth,final UpdateProfileView updateProfileView){
        // birth is a String sent as given. No date format is built or checked here, so the caller
        // must supply the form the server accepts.
        Call<ContentEntity> call=studentApi.updateBirth(id,birth);
        call.enqueue(new Callback<ContentEntity>() {
            @Override
            public void onResponse(Call<ContentEntity> call, Response<ContentEntity> response) {
                if ("ok".equals(response.body().getError())){
                    updateProfileView.successUpdate("修改成功");
                }else{
                    updateProfileView.failUpdate(response.body().getErrmsg());
                }
            }

            @Override
            public void onFailure(Call<ContentEntity> call, Throwable t) {
                updateProfileView.failUpdate("网络问题请稍后重试");
            }
        });

    }

    //更新爱好
    public void updateLike(String id,String hobby,final UpdateProfileView updateProfileView){
        // hobby is forwarded as one String. Any joining of several hobbies has to happen before
        // this call.
        Call<ContentEntity> call=studentApi.updateLike(id,hobby);
        call.enqueue(new Callback<ContentEntity>() {
            @Override
            public void onResponse(Call<ContentEntity> call, Response<ContentEntity> response) {
                if ("ok".equals(response.body().getError())){
                    updateProfileView.successUpdate("修改成功");
                }else{
                    updateProfileView.failUpdate(response.body().getErrmsg());
                }
            }

            @Override
            public void onFailure(Call<ContentEntity> call, Throwable t) {
                updateProfileView.failUpdate("网络问题请稍后重试");
            }
        });

    }
    //更新性格
    public void updateXinge(String id,String xinge,final UpdateProfileView updateProfileView){
        // Like the other single-field updates, this sends one value and reports one fixed success
        // text. A failure leaves the earlier server value in place, as far as this client can
        // tell, since nothing is retried.
        Call<ContentEntity> call=studentApi.updateXinge(id,xinge);
        call.enqueue(new Callback<ContentEntity>() {
            @Override
            public void onResponse(Call<ContentEntity> call, Response<ContentEntity> response) {
                if ("ok".equals(response.body().getError())){
                    updateProfileView.successUpdate("修改成功");
                }else{
                    updateProfileView.failUpdate(response.body().getErrmsg());
                }
            }

            @Override
            public void onFailure(Call<ContentEntity> call, Throwable t) {
                updateProfileView.failUpdate("网络问题请稍后重试");
            }
        });

    }

    //更新年龄
    public void updateAge(String id,String age,final UpdateProfileView updateProfileView){
        // age travels as a String, not a number. Any parsing or range check is left to the caller
        // or the server.
        Call<ContentEntity> call=studentApi.updateAge(id,age);
        call.enqueue(new Callback<ContentEntity>() {
            @Override
            public void onResponse(Call<ContentEntity> call, Response<ContentEntity> response) {
                if ("ok".equals(response.body().getError())){
                    updateProfileView.successUpdate("修改成功");
                }else{
                    updateProfileView.failUpdate(response.body().getErrmsg());
                }
            }

            @Override
            public void onFailure(Call<ContentEntity> call, Throwable t) {
                updateProfileView.failUpdate("网络问题请稍后重试");
            }
        });

    }

    //更新性别
    public void updateSex(String id,int sex,final UpdateProfileView updateProfileView){
        // sex is sent as an int. The meaning of each number is defined by the server, not here.
        Call<ContentEntity> call=studentApi.updateSex(id,sex);
        call.enqueue(new Callback<ContentEntity>() {
            @Override
            public void onResponse(Call<ContentEntity> call, Response<ContentEntity> response) {
                if ("ok".equals(response.body().getError())){
                    updateProfileView.successUpdate("修改成功");
                }else{
                    updateProfileView.failUpdate(response.body().getErrmsg());
                }
            }

            @Override
            public void onFailure(Call<ContentEntity> call, Throwable t) {
                updateProfileView.failUpdate("网络问题请稍后重试");
            }
        });

    }

    //更性家长总体评定
    public void updateParent(String id,int parent,final UpdateProfileView updateProfileView){
        // parent is an int, unlike the String values of most other updates, and is forwarded
        // unchanged.
        Call<ContentEntity> call=studentApi.updateParent(id,parent);
        call.enqueue(new Callback<ContentEntity>() {
            @Override
            public void onResponse(Call<ContentEntity> call, Response<ContentEntity> response) {
                if ("ok".equals(response.body().getError())){
                    updateProfileView.successUpdate("提交成功");
                }else{
                    updateProfileView.failUpdate(response.body().getErrmsg());
                }
            }

            @Override
            public void onFailure(Call<ContentEntity> call, Throwable t) {
                updateProfileView.failUpdate("网络问题请稍后重试");
            }
        });

    }

    //更新名字
    public void updateName(String id,String name,final UpdateProfileView updateProfileView){
        // The name is sent exactly as given, including surrounding spaces or an empty value. This
        // method does no trimming or length check.
        Call<ContentEntity> call=studentApi.updateName(id,name);
        call.enqueue(new Callback<ContentEntity>() {
            @Override
            public void onResponse(Call<ContentEntity> call, Response<ContentEntity> response) {
                if ("ok".equals(response.body().getError())){
                    updateProfileView.successUpdate("修改成功");
                }else{
                    updateProfileView.failUpdate(response.body().getErrmsg());
                }
            }

            @Override
            public void onFailure(Call<ContentEntity> call, Throwable t) {
                updateProfileView.failUpdate("网络问题请稍后重试");
            }
        });

    }

    //更新学校
    public void updateSchool(String id,String school,final UpdateProfileView updateProfileView){
        // Follows the same enqueue-and-branch pattern as the other updates. Only the StudentApi
        // method and the field sent differ.
        Call<ContentEntity> call=studentApi.updateSchool(id,school);
        call.enqueue(new Callback<ContentEntity>() {
            @Override
            public void onResponse(Call<ContentEntity> call, Response<ContentEntity> response) {
                if ("ok".equals(response.body().getError())){
                    updateProfileView.successUpdate("修改成功");
                }else{
                    updateProfileView.failUpdate(response.body().getErrmsg());
                }
            }

            @Override
            public void onFailure(Call<ContentEntity> call, Throwable t) {
                updateProfileView.failUpdate("网络问题请稍后重试");
            }
        });

    }

    //更新个性签名
    public void updateSign(String id,String sign,final UpdateProfileView updateProfileView){
        // sign is forwarded unchanged. An empty String is sent as is rather than skipped.
        Call<ContentEntity> call=studentApi.updateSign(id,sign);
        call.enqueue(new Callback<ContentEntity>() {
            @Override
            public void onResponse(Call<ContentEntity> call, Response<ContentEntity> response) {
                if ("ok".equals(response.body().getError())){
                    updateProfileView.successUpdate("修改成功");
                }else{
                    updateProfileView.failUpdate(response.body().getErrmsg());
                }
            }

            @Override
            public void onFailure(Call<ContentEntity> call, Throwable t) {
                updateProfileView.failUpdate("网络问题请稍后重试");
            }
        });

    }

    //更新地址
    public void updateGoodAddress(String id,String address,final UpdateProfileView updateProfileView){
        // updateGoodAddress and updateAddress take the same parameters and report the same texts.
        // They differ only in the StudentApi method they call, so callers must pick the one for
        // the field they mean.
        Call<ContentEntity> call=studentApi.updateGoodAddress(id,address);
        call.enqueue(new Callback<ContentEntity>() {
            @Override
            public void onResponse(Call<ContentEntity> call, Response<ContentEntity> response) {
                if ("ok".equals(response.body().getError())){
                    updateProfileView.successUpdate("修改成功");
                }else{
                    updateProfileView.failUpdate(response.body().getErrmsg());
                }
            }

            @Override
            public void onFailure(Call<ContentEntity> call, Throwable t) {
                updateProfileView.failUpdate("网络问题请稍后重试");
            }
        });

    }

    //更新详细地址
    public void updateAddress(String id,String address,final UpdateProfileView updateProfileView){
        // The detailed address is sent alone. The province, city and district go through
        // updateProvince in a separate request.
        Call<ContentEntity> call=studentApi.updateAddress(id,address);
        call.enqueue(new Callback<ContentEntity>() {
            @Override
            public void onResponse(Call<ContentEntity> call, Response<ContentEntity> response) {
                if ("ok".equals(response.body().getError())){
                    updateProfileView.successUpdate("修改成功");
                }else{
                    updateProfileView.failUpdate(response.body().getErrmsg());
                }
            }

            @Override
            public void onFailure(Call<ContentEntity> call, Throwable t) {
                updateProfileView.failUpdate("网络问题请稍后重试");
            }
        });

    }

    //更新省市区
    public void updateProvince(String id,String province,String city,String district,final UpdateProfileView updateProfileView){
        // All four location parts go in one request, so a single success or failure covers the
        // whole set. If one part changes, the others must still be passed.
        Call<ContentEntity> call=studentApi.updateProvince(id,province,city,district);
        call.enqueue(new Callback<ContentEntity>() {
            @Override
            public void onResponse(Call<ContentEntity> call, Response<ContentEntity> response) {
                if ("ok".equals(response.body().getError())){
                    updateProfileView.successUpdate("修改成功");
                }else{
                    updateProfileView.failUpdate(response.body().getErrmsg());
                }
            }

            @Override
            public void onFailure(Call<ContentEntity> call, Throwable t) {
                updateProfileView.failUpdate("网络问题请稍后重试");
            }
        });

    }

    //关注老师
    public void followTeacher(String uid,String teacher_id,int type,final FollowStoryView followStoryView){
        // type is forwarded as given, and this method does not interpret it.
        Call<ContentEntity> call=studentApi.followTeacher(uid,teacher_id,type);
        call.enqueue(new Callback<ContentEntity>() {
            @Override
            public void onResponse(Call<ContentEntity> call, Response<ContentEntity> response) {
                if ("ok".equals(response.body().getError())){
                    // On success the view receives the server's errmsg rather than a fixed text or
                    // the content. The server's own message is shown in both branches.
                    followStoryView.successFollow(response.body().getErrmsg());
                }else{
                    followStoryView.failFollow(response.body().getErrmsg());
                }
            }

            @Override
            public void onFailure(Call<ContentEntity> call, Throwable t) {
                followStoryView.failFollow("网络问题请稍后重试");
            }
        });

    }

    //创建订单
    public void createOrder(String uid,String tid,String year,String month,String day,String stime,String course_id,final FollowStoryView followStoryView){
        // The order's date and time parts arrive as separate Strings and are passed through
        // unchanged. Nothing here combines, pads or checks them, and their order must match
        // StudentApi.createOrder.
        Call<ContentEntity> call=studentApi.createOrder(uid,tid,year,month,day,stime,course_id);
        call.enqueue(new Callback<ContentEntity>() {
            @Override
            public void onResponse(Call<ContentEntity> call, Response<ContentEntity> response) {
                if ("ok".equals(response.body().getError())){
                    // Reuses FollowStoryView, but on success passes the response content instead
                    // of errmsg. So successFollow receives different data for an order than for a
                    // follow, and a view serving both must allow for that.
                    followStoryView.successFollow(response.body().getContent());
                }else{
                    followStoryView.failFollow(response.body().getErrmsg());
                }
            }

            @Override
            public void onFailure(Call<ContentEntity> call, Throwable t) {
                followStoryView.failFollow("网络问题请稍后重试");
            }
        });

    }

    //获取订单详情
    public void getOrderDetail(String uid,String id,final OrderDetailView orderDetailView){
        // Both the user id and the order id are required by the endpoint and are sent unchanged.
        // The detail content is handed to successOrder as the MapEntity content.
        Call<MapEntity> call=studentApi.getOrderDetail(uid,id);
        call.enqueue(new Callback<MapEntity>() {
            @Override
            public void onResponse(Call<MapEntity> call, Response<MapEntity> response) {
                if ("ok".equals(response.body().getError())){
                    orderDetailView.successOrder(response.body().getContent());
                }else{
                    orderDetailView.failOrder(response.body().getErrmsg());
                }
            }

            @Override
            public void onFailure(Call<MapEntity> call, Throwable t) {
                orderDetailView.failOrder("网络问题请稍后重试");
            }
        });

    }

    //开始上课
    public void getStartClass(String uid,String log_id,final StartClassView startClassView){
        // log_id is forwarded as given. On success, startClassView receives the server's content
        // for the class that is starting.
        Call<MapEntity> call=studentApi.startStudentClass(uid,log_id);
        call.enqueue(new Callback<MapEntity>() {
            @Override
            public void onResponse(Call<MapEntity> call, Response<MapEntity> response) {
                if ("ok".equals(response.body().getError())){
                    startClassView.successStart(response.body().getContent());
                }else{
                    startClassView.failStart(response.body().getErrmsg());
                }
            }

            @Override
            public void onFailure(Call<MapEntity> call, Throwable t) {
                startClassView.failStart("网络问题请稍后重试");
            }
        });

    }

    //获取跟读列表
    public void getFollowTeacher(String uid, int page, final FollowTeacherView followTeacherView){
        // page is sent unchanged, and the page size and first page number are decided by the
        // server. A reply with error "ok" and an empty list still reaches successFollowTeacher.
        Call<ListEntity> call=studentApi.getFollowTeacher(uid,page);
        call.enqueue(new Callback<ListEntity>() {
            @Override
            public void onResponse(Call<ListEntity> call, Response<ListEntity> response) {
                if ("ok".equals(response.body().getError())){
                    // The ListEntity content is passed straight to the view. Appending a later
                    // page to earlier results is the view's job.
                    followTeacherView.successFollowTeacher(response.body().getContent());
                }else{
                    followTeacherView.failFollowTeacher(response.body().getErrmsg());
                }
            }

            @Override
            public void onFailure(Call<ListEntity> call, Throwable t) {
                followTeacherView.failFollowTeacher("网络问题请稍后重试");
            }
        });

    }

    //获取推课详情
    public void getCommendDetail(String uid,String log_id,final StartClassView startClassView){
        // Reports through the same StartClassView callbacks as getStartClass. A view that issues
        // both cannot tell from the callback which request answered.
        Call<MapEntity> call=studentApi.getCommendDetail(uid,log_id);
        call.enqueue(new Callback<MapEntity>() {
            @Override
            public void onResponse(Call<MapEntity> call, Response<MapEntity> response) {
                if ("ok".equals(response.body().getError())){
                    startClassView.successStart(response.body().getContent());
                }else{
                    startClassView.failStart(response.body().getErrmsg());
                }
            }

            @Override
            public void onFailure(Call<MapEntity> call, Throwable t) {
                startClassView.failStart("网络问题请稍后重试");
            }
        });


    }

    //获取作业
    public void getWorkList(String uid,int status,int page,final WorkView workView){
        // status and page both go to the server as ints, and filtering and paging happen there.
        // Each call fetches one page, so loading more means calling again with the next page.
        Call<ListEntity> call=studentApi.getWorkList(uid,status,page);
        call.enqueue(new Callback<ListEntity>() {
            @Override
            public void onResponse(Call<ListEntity> call, Response<ListEntity> response) {
                if ("ok".equals(response.body().getError())){
                    workView.successWorkList(response.body().getContent());
                }else{
                    workView.failWorkList(response.body().getErrmsg());
                }
            }

            @Override
            public void onFailure(Call<ListEntity> call, Throwable t) {
                workView.failWorkList("网络问题请稍后重试");
            }
        });


    }

    //提交作业
    public void doWork(String userid,String log_id,String content,String videoUrl,String video_img,String type,final PublishVideoView videoView){
        // Only text and URLs are sent, so any video and cover image must already be uploaded
        // before this call. type is a String here, unlike the int type parameters elsewhere in
        // this class.
        Call<ContentEntity> call=studentApi.doWork(userid,log_id,content,videoUrl,video_img,type);
        call.enqueue(new Callback<ContentEntity>() {
            @Override
            public void onResponse(Call<ContentEntity> call, Response<ContentEntity> response) {
                if ("ok".equals(response.body().getError())){
                    // On success the view receives the server's content rather than a fixed
                    // message, so the server decides what the publish result carries.
                    videoView.successPublishVideo(response.body().getContent());
                }else{
                    videoView.failPublishVideo(response.body().getErrmsg());
                }
            }

            @Override
            public void onFailure(Call<ContentEntity> call, Throwable t) {
                videoView.failPublishVideo("网络问题请稍后重试");
            }
        });


    }

    //获取首页主要内容
    public void getMainStudent(String uid,final StudentMainView mainView){
        // Fetches the student home data in one request. The content is delivered whole to
        // successStudentMain.
        Call<MapEntity> call=studentApi.getMainStudent(uid);
        call.enqueue(new Callback<MapEntity>() {
            @Override
            public void onResponse(Call<MapEntity> call, Response<MapEntity> response) {
                if ("ok".equals(response.body().getError())){
                    mainView.successStudentMain(response.body().getContent());
                }else{
                    mainView.failStudentMain(response.body().getErrmsg());
                }
            }

            @Override
            public void onFailure(Call<MapEntity> call, Throwable t) {
                mainView.failStudentMain("网络问题请稍后重试");
            }
        });

    }
    //上传家庭情况
    public void updateFamily(String uid,String home_img,String home_address,String father_name,String mother_name,String moher_mobile,String father_mobile,final UpdateProfileView profileView){
        // All six family values are Strings, so their order must match StudentApi.updateFamily
        // exactly. A swapped pair would compile and silently send values to the wrong fields.
        Call<StringEntity> call=studentApi.updateFamily(uid,home_img,home_address,father_name,mother_name,moher_mobile,father_mobile);
        // This reply is read as StringEntity, not the ContentEntity used by the other updates. The
        // same error and errmsg check still picks the branch.
        call.enqueue(new Callback<StringEntity>() {
            @Override
            public void onResponse(Call<StringEntity> call, Response<StringEntity> response) {
                if ("ok".equals(response.body().getError())){
                    profileView.successUpdate("家庭信息上传完成");
                }else{
                    profileView.failUpdate(response.body().getErrmsg());
                }
            }

            @Override
            public void onFailure(Call<StringEntity> call, Throwable t) {
                profileView.failUpdate("网络问题请稍后重试");
            }
        });

    }
    //获取性格标签
    public void getCharacter(String uid,int type,final CharacterView characterView){
        // Calls StudentApi.getLabelList with uid and type unchanged. The label list is handed to
        // successCharacter as the ListEntity content.
        Call<ListEntity> call=studentApi.getLabelList(uid,type);
        call.enqueue(new Callback<ListEntity>() {
            @Override
            public void onResponse(Call<ListEntity> call, Response<ListEntity> response) {
                if ("ok".equals(response.body().getError())){
                    characterView.successCharacter(response.body().getContent());
                }else{
                    characterView.failCharacter(response.body().getErrmsg());
                }
            }

            @Override
            public void onFailure(Call<ListEntity> call, Throwable t) {
                characterView.failCharacter("网络问题请稍后重试");
            }
        });

    }

}
