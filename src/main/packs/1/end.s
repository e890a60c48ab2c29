# 1.pak /end.s: loaded by the code when kind 10 (the demon) dies by melee; back to the title
:gs=4
9hero,妖王已除，西岐总算可以安宁了。,0
C全剧终。多谢游玩！,true
G
