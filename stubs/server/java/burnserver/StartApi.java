package burnserver;

class StartApi {
    StartApi(BurnServer s) {
    }
}
