package burnserver;

class PracticeApi {
    PracticeApi(BurnServer s) {
    }
}
