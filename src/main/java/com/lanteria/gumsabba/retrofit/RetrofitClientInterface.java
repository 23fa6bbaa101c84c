package com.lanteria.gumsabba.retrofit;

import com.google.gson.JsonElement;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

/**
 * 서버 프로토콜 인터페이스
 */
public interface RetrofitClientInterface {
    // 가입 시 사진 업로드
    @Multipart
    @POST("join.php")
    Call<JsonElement> joinPhoto(
                                      @Query("act") String act,
                                      @Query("tmp_uid") String tmpUid,
                                      @Query("photo_idx") String photoIdx,
                                      @Query("image_hash") String imageHash,
                                      @Part MultipartBody.Part photo);
    // 회원 사진 업로드
    @Multipart
    @POST("member.php")
    Call<JsonElement> memberPhoto(
            @Query("act") String act,
            @Query("uid") String uid,
            @Query("photo_idx") String photoIdx,
            @Query("image_hash") String imageHash,
            @Part MultipartBody.Part photo);
}
