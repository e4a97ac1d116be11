package burnserver;

class AccountApi {
    AccountApi(BurnServer s) {
    }
}
