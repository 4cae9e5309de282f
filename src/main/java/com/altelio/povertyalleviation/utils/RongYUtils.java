/*
 * Connects the Rong IM client with a patient token and, once the connection succeeds, builds
 * UserInfo records for the doctor and the patient, registers them with RongIM and opens a private
 * chat with the doctor. The two bean-based overloads follow identical steps and differ only in the
 * bean type they read from. The token-only overload connects without setting any user info or
 * opening a chat. All work after connecting happens inside the asynchronous callback, so each
 * method returns before the chat appears.
 */
package com.altelio.povertyalleviation.utils;

import android.content.Context;
import android.net.Uri;

import com.altelio.povertyalleviation.bean.ConfitDataBean;
import com.altelio.povertyalleviation.bean.ConfitData_HMBean;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.UserInfo;

public class RongYUtils{

    //直接建立连接并进入会话
    public static void RongyTokenAndConn(ConfitDataBean confitDataBean, final Context context){
        // The bean and context are captured by the callback, which runs later, so their values at
        // connect time are what onSuccess uses.
        RongIM.connect(confitDataBean.getPatientToken(), new RongIMClient.ConnectCallback() {
            @Override
            public void onTokenIncorrect() {
            }
                    /**
                     * userid 当前 token 对应的用户 id
                     */
            @Override
            public void onSuccess(String userid) {

                UserInfo useInfoDoctor,userInfoPatient;
                String doctorURI,doctorName,patientName,patientURI;
                // Avatar choice has three cases: a null picture gives an empty URI, an empty
                // string falls back to the default picture (for example getDoctorPic() returning
                // "" makes doctorURI getDoctorPicDft()), and anything else is used as given.
                if(confitDataBean.getDoctorPic() != null)
                {
                    if(confitDataBean.getDoctorPic().equals("")){
                        doctorURI = confitDataBean.getDoctorPicDft(); }
                    else{doctorURI = confitDataBean.getDoctorPic(); }
                }else{ doctorURI =""; }


                doctorName = confitDataBean.getDoctorName();
                // The doctor's id from the bean is both the UserInfo id and, further down, the
                // chat target, so the cached name and avatar match the conversation.
                useInfoDoctor = new UserInfo(confitDataBean.getDoctorId(),doctorName,Uri.parse(doctorURI));

                if(confitDataBean.getPatientPic() != null)
                {
                    if(confitDataBean.getPatientPic().equals("")){
                        patientURI = confitDataBean.getPatientPicDft(); }
                    else{patientURI = confitDataBean.getPatientPic(); }
                }else{ patientURI =""; }

                patientName = confitDataBean.getPatientName();
                // The patient id is the userid the server returned for the token, not an id read
                // from the bean.
                userInfoPatient = new UserInfo(userid,patientName,Uri.parse(patientURI));

                // The doctor's info goes to the user info cache and the patient is the current user,
                // before the chat starts.
                RongIM.getInstance().refreshUserInfoCache(useInfoDoctor);
                RongIM.getInstance().setCurrentUserInfo(userInfoPatient);
                // Attaching user info to outgoing messages lets the receiving side show the
                // patient's name and avatar without a lookup of its own.
                RongIM.getInstance().setMessageAttachedUserInfo(true);
                // The chat title is built from the doctor's name, so a null name appears in it as
                // the text "null".
                RongIM.getInstance().startPrivateChat(
                        context,
                        confitDataBean.getDoctorId(),
                        "您正在与"+doctorName+"交流");
            }

            /**
             * status 错误码
             */
            @Override
            public void onError(RongIMClient.ErrorCode status) {
            }
        });

    }

    //直接建立连接并进入会话
    public static void RongyTokenAndConnHM(ConfitData_HMBean confitDataBean, final Context context){
        // Same sequence as the ConfitDataBean overload, reading the same fields from a
        // ConfitData_HMBean.
        RongIM.connect(confitDataBean.getPatientToken(), new RongIMClient.ConnectCallback() {
            @Override
            public void onTokenIncorrect() {
            }
            /**
             * userid 当前 token 对应的用户 id
             */
            @Override
            public void onSuccess(String userid) {

                UserInfo useInfoDoctor,userInfoPatient;
                String doctorURI,doctorName,patientName,patientURI;
                // Null picture gives an empty URI, an empty string uses the default picture,
                // otherwise the given picture is used.
                if(confitDataBean.getDoctorPic() != null)
                {
                    if(confitDataBean.getDoctorPic().equals("")){
                        doctorURI = confitDataBean.getDoctorPicDft(); }
                    else{doctorURI = confitDataBean.getDoctorPic(); }
                }else{ doctorURI =""; }

                doctorName = confitDataBean.getDoctorName();
                useInfoDoctor = new UserInfo(confitDataBean.getDoctorId(),doctorName,Uri.parse(doctorURI));

                if(confitDataBean.getPatientPic() != null)
                {
                    if(confitDataBean.getPatientPic().equals("")){
                        patientURI = confitDataBean.getPatientPicDft(); }
                    else{patientURI = confitDataBean.getPatientPic(); }
                }else{ patientURI =""; }

                patientName = confitDataBean.getPatientName();
                userInfoPatient = new UserInfo(userid,patientName,Uri.parse(patientURI));

                // The doctor is cached and the patient made current before the chat opens, so the
                // chat screen can show both users.
                RongIM.getInstance().refreshUserInfoCache(useInfoDoctor);
                RongIM.getInstance().setCurrentUserInfo(userInfoPatient);
                RongIM.getInstance().setMessageAttachedUserInfo(true);
                RongIM.getInstance().startPrivateChat(
                        context,
                        confitDataBean.getDoctorId(),
                        "您正在与"+doctorName+"交流");
            }

            /**
             * status 错误码
             */
            @Override
            public void onError(RongIMClient.ErrorCode status) {
            }
        });

    }

    //直接建立连接
    public static void RongyTokenAndConn(String token, final Context context){
        // Only connects; onSuccess does nothing, so no user info is set and no chat is opened
        // here.
        RongIM.connect(token, new RongIMClient.ConnectCallback() {
            @Override
            public void onTokenIncorrect() {
            }
            /**
             * userid 当前 token 对应的用户 id
             */
            @Override
            public void onSuccess(String userid) {
            }

            /**
             * status 错误码
             */
            @Override
            public void onError(RongIMClient.ErrorCode status) {
            }
        });

    }
}
