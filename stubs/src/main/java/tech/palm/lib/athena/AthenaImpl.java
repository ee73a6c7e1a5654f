/*
 * getInstance ignores its Context and hands out one shared object. Both save methods overwrite the
 * same field, so a preset code and a selected code are not told apart. getCurrentCode gives an
 * empty string until either save method runs.
 */
package tech.palm.lib.athena;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the analytics SDK facade: every event is a no-op that logs its name and values.
 * Country codes handed to it are kept so getCurrentCode() returns the last one.
 */
public class AthenaImpl {
    private static final AthenaImpl INSTANCE = new AthenaImpl();
    private String currentCode = "";

    public static AthenaImpl getInstance(Context context) {
        return INSTANCE;
    }

    private void log(String event, Object... values) {
        Log.d("Athena", event + " " + java.util.Arrays.toString(values));
    }

    public String getCurrentCode() {
        return currentCode;
    }

    public void savePreCountryCode(String code) {
        currentCode = code;
    }

    public void saveSelectCountryCode(String code) {
        currentCode = code;
    }

    public void accountSecurityShow(String a0) {
        log("accountSecurityShow", a0);
    }

    public void addAccountCl() {
        log("addAccountCl");
    }

    public void addEmergencyAddCl() {
        log("addEmergencyAddCl");
    }

    public void addEmergencyResult(int a0, String a1) {
        log("addEmergencyResult", a0, a1);
    }

    public void addEmergencySelectCl() {
        log("addEmergencySelectCl");
    }

    public void addEmergencyShow() {
        log("addEmergencyShow");
    }

    public void addHeadAccountId(String a0) {
        log("addHeadAccountId", a0);
    }

    public void addressAddCl() {
        log("addressAddCl");
    }

    public void addressDetailCl(String a0) {
        log("addressDetailCl", a0);
    }

    public void addressEditCl() {
        log("addressEditCl");
    }

    public void addressShow(int a0) {
        log("addressShow", a0);
    }

    public void agreementUpBtCl(String a0, String a1, String a2) {
        log("agreementUpBtCl", a0, a1, a2);
    }

    public void agreementUpLnCl(String a0) {
        log("agreementUpLnCl", a0);
    }

    public void agreementUpShow(String a0) {
        log("agreementUpShow", a0);
    }

    public void authorizeCl(String a0, String a1) {
        log("authorizeCl", a0, a1);
    }

    public void beyondValidNotiShow() {
        log("beyondValidNotiShow");
    }

    public void bindEnd(String a0, int a1, int a2) {
        log("bindEnd", a0, a1, a2);
    }

    public void bindFacebookCl(int a0) {
        log("bindFacebookCl", a0);
    }

    public void bindGoogleCl(int a0) {
        log("bindGoogleCl", a0);
    }

    public void bindMailCl() {
        log("bindMailCl");
    }

    public void bindNotiCl(String a0, String a1) {
        log("bindNotiCl", a0, a1);
    }

    public void bindNotiShow(String a0) {
        log("bindNotiShow", a0);
    }

    public void bindPhoneCl() {
        log("bindPhoneCl");
    }

    public void bindShow(String a0, String a1, String a2) {
        log("bindShow", a0, a1, a2);
    }

    public void bindStart(String a0, int a1) {
        log("bindStart", a0, a1);
    }

    public void bingTpResult(int a0, String a1, int a2, String a3) {
        log("bingTpResult", a0, a1, a2, a3);
    }

    public void canNotModifyIdShow() {
        log("canNotModifyIdShow");
    }

    public void changePwdCl() {
        log("changePwdCl");
    }

    public void changePwdResult(int a0, String a1) {
        log("changePwdResult", a0, a1);
    }

    public void changePwdShow() {
        log("changePwdShow");
    }

    public void deAddressCl() {
        log("deAddressCl");
    }

    public void deleteDataEnd(String a0) {
        log("deleteDataEnd", a0);
    }

    public void deleteDataFailShow() {
        log("deleteDataFailShow");
    }

    public void deleteDataNextCl() {
        log("deleteDataNextCl");
    }

    public void deleteDataShow(String a0) {
        log("deleteDataShow", a0);
    }

    public void emergencyInformationCl() {
        log("emergencyInformationCl");
    }

    public void enableAthena(boolean a0) {
        log("enableAthena", a0);
    }

    public void exitMyInfo(String a0) {
        log("exitMyInfo", a0);
    }

    public void exitSetPwdPopCl(String a0) {
        log("exitSetPwdPopCl", a0);
    }

    public void exitSetPwdPopShow() {
        log("exitSetPwdPopShow");
    }

    public void expiredPopShow() {
        log("expiredPopShow");
    }

    public void forgotPasswordCl() {
        log("forgotPasswordCl");
    }

    public void forgotPasswordShow() {
        log("forgotPasswordShow");
    }

    public void getSmsCl(String a0, int a1) {
        log("getSmsCl", a0, a1);
    }

    public void getSmsResult(int a0, String a1, String a2, int a3) {
        log("getSmsResult", a0, a1, a2, a3);
    }

    public void hcNetworkInvalidShow() {
        log("hcNetworkInvalidShow");
    }

    public void hcNormalQuesCl() {
        log("hcNormalQuesCl");
    }

    public void helpCenterShow() {
        log("helpCenterShow");
    }

    public void identityVerifyShow(String a0) {
        log("identityVerifyShow", a0);
    }

    public void introduceEntranceCl() {
        log("introduceEntranceCl");
    }

    public void loginByFacebookCl() {
        log("loginByFacebookCl");
    }

    public void loginByGoogleCl() {
        log("loginByGoogleCl");
    }

    public void loginByPasswordCl() {
        log("loginByPasswordCl");
    }

    public void loginBySmsCl() {
        log("loginBySmsCl");
    }

    public void loginByTPButtonCl(String a0, String a1) {
        log("loginByTPButtonCl", a0, a1);
    }

    public void loginCl(String a0) {
        log("loginCl", a0);
    }

    public void loginEnd(String a0, int a1, String a2, long a3) {
        log("loginEnd", a0, a1, a2, a3);
    }

    public void loginQsCl() {
        log("loginQsCl");
    }

    public void loginShow(String a0) {
        log("loginShow", a0);
    }

    public void loginStart(String a0, int a1, int a2, int a3) {
        log("loginStart", a0, a1, a2, a3);
    }

    public void logoutCl() {
        log("logoutCl");
    }

    public void logoutNextCl(String a0) {
        log("logoutNextCl", a0);
    }

    public void logoutResult(int a0, String a1) {
        log("logoutResult", a0, a1);
    }

    public void logoutVerifyNextCl() {
        log("logoutVerifyNextCl");
    }

    public void modifyAddresResult(int a0, String a1) {
        log("modifyAddresResult", a0, a1);
    }

    public void modifyAutographCl(String a0) {
        log("modifyAutographCl", a0);
    }

    public void modifyAutographResult(int a0, String a1) {
        log("modifyAutographResult", a0, a1);
    }

    public void modifyBirthdayCl(String a0) {
        log("modifyBirthdayCl", a0);
    }

    public void modifyBirthdayResult(int a0, String a1) {
        log("modifyBirthdayResult", a0, a1);
    }

    public void modifyIdCl(String a0) {
        log("modifyIdCl", a0);
    }

    public void modifyIdResult(int a0, String a1) {
        log("modifyIdResult", a0, a1);
    }

    public void modifyMccCl(String a0) {
        log("modifyMccCl", a0);
    }

    public void modifyMccShow() {
        log("modifyMccShow");
    }

    public void modifyNameCl(String a0) {
        log("modifyNameCl", a0);
    }

    public void modifyNameResult(int a0, String a1) {
        log("modifyNameResult", a0, a1);
    }

    public void modifyNicknameCl(String a0) {
        log("modifyNicknameCl", a0);
    }

    public void modifyNicknameResult(int a0, String a1) {
        log("modifyNicknameResult", a0, a1);
    }

    public void modifyPasswordCl() {
        log("modifyPasswordCl");
    }

    public void modifyPhotoResult(int a0, String a1) {
        log("modifyPhotoResult", a0, a1);
    }

    public void modifyRegionResult(int a0, String a1) {
        log("modifyRegionResult", a0, a1);
    }

    public void modifySexualCl(String a0) {
        log("modifySexualCl", a0);
    }

    public void modifySexualResult(int a0, String a1) {
        log("modifySexualResult", a0, a1);
    }

    public void myAccountIdCl() {
        log("myAccountIdCl");
    }

    public void myAddressCl() {
        log("myAddressCl");
    }

    public void myAutographCl() {
        log("myAutographCl");
    }

    public void myBirthdayCl() {
        log("myBirthdayCl");
    }

    public void myGenderCl() {
        log("myGenderCl");
    }

    public void myInfoShow(String a0) {
        log("myInfoShow", a0);
    }

    public void myNameCl() {
        log("myNameCl");
    }

    public void myNicknameCl() {
        log("myNicknameCl");
    }

    public void myPhotoCl() {
        log("myPhotoCl");
    }

    public void networkInvalidShow() {
        log("networkInvalidShow");
    }

    public void noPasswordCl(String a0) {
        log("noPasswordCl", a0);
    }

    public void noPasswordShow(String a0) {
        log("noPasswordShow", a0);
    }

    public void oldUserLoginSuccessShow() {
        log("oldUserLoginSuccessShow");
    }

    public void oobeEntrenceShow() {
        log("oobeEntrenceShow");
    }

    public void oobePalmidCl(String a0, String a1) {
        log("oobePalmidCl", a0, a1);
    }

    public void palmIdEnter(String a0, String a1, String a2) {
        log("palmIdEnter", a0, a1, a2);
    }

    public void pcPrivacyPolicyCl() {
        log("pcPrivacyPolicyCl");
    }

    public void pcUserAgreementCl() {
        log("pcUserAgreementCl");
    }

    public void picVerifyCl() {
        log("picVerifyCl");
    }

    public void picVerifyShow() {
        log("picVerifyShow");
    }

    public void picVerifyWrongShow() {
        log("picVerifyWrongShow");
    }

    public void pidIntroduceShow(String a0) {
        log("pidIntroduceShow", a0);
    }

    public void privacyCenterShow() {
        log("privacyCenterShow");
    }

    public void privacyPolicyCl() {
        log("privacyPolicyCl");
    }

    public void reloginByPasswordShow() {
        log("reloginByPasswordShow");
    }

    public void reloginBySmsShow() {
        log("reloginBySmsShow");
    }

    public void remoteConfigReceived(String a0) {
        log("remoteConfigReceived", a0);
    }

    public void removeDataShow() {
        log("removeDataShow");
    }

    public void resetByEmailCl() {
        log("resetByEmailCl");
    }

    public void resetByEmailNextCl() {
        log("resetByEmailNextCl");
    }

    public void resetByEmailShow() {
        log("resetByEmailShow");
    }

    public void resetByEmailVerifyNextCl() {
        log("resetByEmailVerifyNextCl");
    }

    public void resetByPhoneCl() {
        log("resetByPhoneCl");
    }

    public void resetByPhoneNextCl() {
        log("resetByPhoneNextCl");
    }

    public void resetByPhoneShow() {
        log("resetByPhoneShow");
    }

    public void resetByPhoneVerifyNextCl() {
        log("resetByPhoneVerifyNextCl");
    }

    public void resetFinish(int a0, String a1) {
        log("resetFinish", a0, a1);
    }

    public void resetPasswordCl() {
        log("resetPasswordCl");
    }

    public void resetPasswordShow() {
        log("resetPasswordShow");
    }

    public void securityNotiCl(String a0) {
        log("securityNotiCl", a0);
    }

    public void selectMccCl(String a0) {
        log("selectMccCl", a0);
    }

    public void settingEntranceCl() {
        log("settingEntranceCl");
    }

    public void settingRequest(int a0, int a1) {
        log("settingRequest", a0, a1);
    }

    public void smsExceedShow(String a0) {
        log("smsExceedShow", a0);
    }

    public void smsFillEnd(String a0, int a1) {
        log("smsFillEnd", a0, a1);
    }

    public void smsSentShow(String a0) {
        log("smsSentShow", a0);
    }

    public void thirdPartyAccountShow() {
        log("thirdPartyAccountShow");
    }

    public void ucAccountSecurityCl() {
        log("ucAccountSecurityCl");
    }

    public void ucCloudCl() {
        log("ucCloudCl");
    }

    public void ucEleInsuranceCl() {
        log("ucEleInsuranceCl");
    }

    public void ucHelpCl() {
        log("ucHelpCl");
    }

    public void ucModifyPhotoCl() {
        log("ucModifyPhotoCl");
    }

    public void ucPersonalInfoCl() {
        log("ucPersonalInfoCl");
    }

    public void ucPrivacyCl() {
        log("ucPrivacyCl");
    }

    public void userAgreementCl() {
        log("userAgreementCl");
    }

    public void userCenterShow() {
        log("userCenterShow");
    }

    public void verifyAccountShow() {
        log("verifyAccountShow");
    }

    public void verifyPasswordResult(int a0, String a1) {
        log("verifyPasswordResult", a0, a1);
    }
}
