package burnserver;

class ListApi {
    ListApi(BurnServer s) {
    }
}
