/*
 * Pairs an AllCol with a MyFriend behind getters and setters; the no-argument constructor leaves
 * both null, and the two-argument one stores the given references unchanged.
 */
package com.zalroro.qyxh.entity.contact;

public class ContactListEntity {
    private AllCol allCol;
    private MyFriend myFriend;

    public ContactListEntity(){}

    public ContactListEntity(AllCol allCol, MyFriend myFriend) {
        this.allCol = allCol;
        this.myFriend = myFriend;
    }

    public AllCol getAllCol() {
        return allCol;
    }

    public void setAllCol(AllCol allCol) {
        this.allCol = allCol;
    }

    public MyFriend getMyFriend() {
        return myFriend;
    }

    public void setMyFriend(MyFriend myFriend) {
        this.myFriend = myFriend;
    }
}
