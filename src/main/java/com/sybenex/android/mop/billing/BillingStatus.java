/*
 * Process-wide billing flags: whether a purchase is running, whether a repeated purchase is
 * running, and which method started it. StorePaymentManager sets them when it purchases.
 */
package com.sybenex.android.mop.billing;

/**
 * 결제 진행 상태. 결제나 반복 결제가 진행 중이면 새 요청을 막는 데 쓴다.
 */
public class BillingStatus {
    private static final BillingStatus instance = new BillingStatus();

    /**
     * volatile, so a value set on one thread is seen by reads on other threads without locking.
     */
    private volatile boolean running;
    private volatile boolean purchaseRepeatedlyRunning;
    private volatile String purchaseRepeatedlyRunningMethod;

    public static BillingStatus getInstance() {
        return instance;
    }

    public boolean isRunning() { return running; }
    public void setRunning(boolean running) { this.running = running; }
    public boolean isPurchaseRepeatedlyRunning() { return purchaseRepeatedlyRunning; }
    public void setPurchaseRepeatedlyRunning(boolean running) { this.purchaseRepeatedlyRunning = running; }
    public String getPurchaseRepeatedlyRunningMethod() { return purchaseRepeatedlyRunningMethod; }
    public void setPurchaseRepeatedlyRunningMethod(String method) { this.purchaseRepeatedlyRunningMethod = method; }
}
