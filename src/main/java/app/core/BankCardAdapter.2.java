package app.core;

final class BankCardAdapter extends BaseListAdapter {

    private LoanMainActivity activity;

    BankCardAdapter(LoanMainActivity activity, LoanMainActivity ctx) {
        super(ctx);
        this.activity = activity;
    }

    @Override
    public int getCount() {
        // One extra row follows the cards. Position bankCards.size() is the new-card row.
        return activity.bankCards.size() + 1;
    }

    @Override
    protected CharSequence getItemText(int position) {
      
           if (position == activity.bankCards.size()) {
               return "使用新卡提现";
           } else {
               return (activity.bankCards.get(position)).getBankName() + "(" + (activity.bankCards.get(position)).getCardNo() + ")";
           }

       }
    
}
